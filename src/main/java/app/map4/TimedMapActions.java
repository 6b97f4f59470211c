/*
 * Supplies six radio-style commands that switch a TimedMapPane between time modes and layers. Each
 * command runs its select method and then records itself in activeAction, and isEnabled reads that
 * value: a command is disabled while it is the active one. The default-time command is also
 * disabled until some command has run. Time modes are applied as setTimeOption calls. Only the
 * custom-time mode opens the date-time dialog, which is created on first use and forwards its
 * selection to applyDateTime; the other time modes hide it. reset hides the dialog and clears
 * activeAction.
 */
package app.map4;

import app.map4.Action;
import core.app.action.ActionContext;
import core.app.action.ActionStyle;
import core.app.util.Command;
import core.app.util.Labels;
import app.util.Logger2;
import app.widgets.DateTimeDialog;
import onyx.microedition.lcdui.Popup;

class TimedMapActions implements ActionProvider {
  /**
   * Null until a command executes, and again after reset; every isEnabled compares it by identity.
   */
  private Action activeAction;
  private DateTimeDialog dateTimeDialog = null;
  /**
   * Disabled while nothing is active, so right after construction or reset this command cannot be
   * chosen.
   */
  private Action defaultTimeAction = new Action(Labels.defaultTime, ActionStyle.RADIO) {
    @Override
    public boolean isEnabled() {
      return TimedMapActions.this.activeAction != null && TimedMapActions.this.activeAction != this;
    }

    @Override
    public Object execute(ActionContext context, Command command) {
      TimedMapActions.this.selectDefaultTime();
      TimedMapActions.this.activeAction = this;
      return null;
    }
  };
  private Action timeSpanAction = new Action(Labels.timeSpan, ActionStyle.RADIO) {
    @Override
    public boolean isEnabled() {
      return TimedMapActions.this.activeAction != this;
    }

    @Override
    public Object execute(ActionContext context, Command command) {
      TimedMapActions.this.selectTimeSpan();
      TimedMapActions.this.activeAction = this;
      return null;
    }
  };
  private Action customTimeAction = new Action(Labels.customTime, ActionStyle.RADIO) {
    @Override
    public boolean isEnabled() {
      return TimedMapActions.this.activeAction != this;
    }

    @Override
    public Object execute(ActionContext context, Command command) {
      TimedMapActions.this.selectCustomTime();
      TimedMapActions.this.activeAction = this;
      return null;
    }
  };
  private Action alternateModeAction = new Action(Labels.alternateMode, ActionStyle.RADIO) {
    @Override
    public boolean isEnabled() {
      return TimedMapActions.this.activeAction != this;
    }

    @Override
    public Object execute(ActionContext context, Command command) {
      TimedMapActions.this.selectAlternateMode();
      TimedMapActions.this.activeAction = this;
      return null;
    }
  };
  private Action firstLayerAction = new Action(Labels.firstLayer, ActionStyle.RADIO) {
    @Override
    public boolean isEnabled() {
      return TimedMapActions.this.activeAction != this;
    }

    @Override
    public Object execute(ActionContext context, Command command) {
      TimedMapActions.this.selectLayer(0);
      TimedMapActions.this.activeAction = this;
      return null;
    }
  };
  private Action secondLayerAction = new Action(Labels.secondLayer, ActionStyle.RADIO) {
    @Override
    public boolean isEnabled() {
      return TimedMapActions.this.activeAction != this;
    }

    @Override
    public Object execute(ActionContext context, Command command) {
      TimedMapActions.this.selectLayer(1);
      TimedMapActions.this.activeAction = this;
      return null;
    }
  };
  private TimedMapPane mapPane;

  public TimedMapActions(TimedMapPane mapPane) {
    this.mapPane = mapPane;
  }

  /**
   * Created on first use and then kept. Exceptions from applyDateTime are logged and not passed on
   * to the dialog.
   */
  private DateTimeDialog getDateTimeDialog() {
    if (dateTimeDialog == null) {
      dateTimeDialog = new DateTimeDialog() {
        @Override
        public void onSelected(int year, int month, int day, int hour, int minute) {
          try {
            TimedMapActions.this.mapPane.applyDateTime(year, month, day, hour, minute);
          } catch (Exception e) {
            Logger2.logErrorDetail("#processDateTimeEvent", e);
          }
        }
      };
    }
    return dateTimeDialog;
  }

  private void hideDateTimeDialog() {
    // Does nothing if the dialog was never created, so hiding never forces it to be built.
    Popup popup = dateTimeDialog;
    if (popup != null) {
      popup.hide();
    }
  }

  private void showDateTimeDialog() {
    Popup popup = getDateTimeDialog();
    popup.prepare();
    popup.show();
  }

  @Override
  public Command[] getActions() {
    return new Command[]{defaultTimeAction, timeSpanAction, customTimeAction, alternateModeAction, firstLayerAction, secondLayerAction};
  }

  public void reset() {
    hideDateTimeDialog();
    activeAction = null;
  }

  public void selectDefaultTime() {
    hideDateTimeDialog();
    // Default, span and custom time set both option codes and differ only in the second value: 0
    // for default, 1 for span, 2 for custom. Alternate mode sets only code 1, to 2.
    mapPane.setTimeOption(1, 0);
    mapPane.setTimeOption(1000, 0);
  }

  public void selectAlternateMode() {
    hideDateTimeDialog();
    mapPane.setTimeOption(1, 2);
  }

  public void selectCustomTime() {
    // The dialog is shown before the options are set; the chosen date and time reach the pane
    // later through onSelected.
    showDateTimeDialog();
    mapPane.setTimeOption(1, 0);
    mapPane.setTimeOption(1000, 2);
  }

  public void selectTimeSpan() {
    hideDateTimeDialog();
    mapPane.setTimeOption(1, 0);
    mapPane.setTimeOption(1000, 1);
  }

  /**
   * Layer selection leaves the dialog as it is and sets no time option.
   */
  public void selectLayer(int layer) {
    mapPane.selectLayer(layer);
  }
}
