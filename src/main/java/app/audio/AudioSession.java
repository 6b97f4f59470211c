package app.audio;

import app.util.TextUtils2;

import k.a.service.BaseServiceManager;
import k.a.service.Lifecycle;
import k.a.service.ServiceController;

public class AudioSession {
    /**
     * Returns null when the service is not bound yet. In that case connect() is called to show the
     * install prompt, and the caller has to try again later. When the controller is null, null is
     * returned without connecting.
     */
    public static Lifecycle startAudioSession(String path) {
        ServiceController mServiceController = BaseServiceManager.getInstance().getSensorSource();
        if (mServiceController == null || !mServiceController.isReady()) {
            if (mServiceController != null) {
                mServiceController.connect();
            }
            return null;
        }
        mServiceController.setName(TextUtils2.stripFileUrl(path));
        return new Lifecycle() {
            @Override
            public void pause() {
                mServiceController.pause();
            }

            @Override
            public void resume() {
                mServiceController.resume();
            }

            @Override
            public void stop() {
                mServiceController.stop();
            }
        };
    }
}
