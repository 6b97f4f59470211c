/*
 * Supplies task executors by element id: the UI-thread id gets one shared executor that posts each
 * runnable to the platform host's UI thread, and every other id is resolved through the
 * app.util.TaskExecutor lookup.
 */
package executor;

import app.schedule.ExecutorProvider;
import app.schedule.TaskExecutor;
import app.ui.PlatformHost;
import app.util.ElementId;

public final class ExecutorFactory implements ExecutorProvider {
	
	private TaskExecutor uiExecutor = new TaskExecutor() {

		@Override
		public void execute(Runnable r) {

			PlatformHost.getInstance(null).runOnUiThread(r);
		}
		
	};

	@Override
	public TaskExecutor executorFor(ElementId id) {
		
		if (id == ElementId.UI_THREAD) {
			return defaultExecutor();
		} else {
			return app.util.TaskExecutor.getExecutor(id);
		}
	}
	
	protected TaskExecutor defaultExecutor() {
		return uiExecutor;
	}
}
