/*
 * Builds a purchase dialog with OK and cancel commands whose form fields are read on submit and
 * reported to a ResultListener. show7 stores the listener and a shared result map, runs the init
 * actions, remembers the current canvas and makes the form current; hide returns to that canvas.
 * On OK each FormField value is put into the result map under prefix.name, the submit actions run,
 * and the listener gets action 0 with the map. Cancel hides the form and sends action 1 with null.
 * Subclasses override getInfoText, processResponse and showAlert.
 */
package app.license.dialog;

import app.archive.ServiceUrls;
import app.ui2.DisplayController2;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ButtonWidget;

public class PurchaseForm extends app.ui.ActionDialog implements app.ui.ActionListener {
    public String prefix;
    private app.ui.ActionLabel submitCommand = new app.ui.ActionLabel(StringTable.ok, 4, 1);
    private app.ui.ActionLabel cancelCommand = new app.ui.ActionLabel(StringTable.cancel, 3, 2);
    private boolean textShown;
    private app.ui.WidgetContract previousScreen;
    private app.license.dialog.ResultListener listener;
    /**
     * Shared with the DialogAction items run by runItems and filled in place on submit, so callers
     * holding the same map see the entered values.
     */
    protected app.util.PropertyMap2 result;
    private StringBuffer messages = new StringBuffer();
    public java.util.Vector initItems;
    public java.util.Vector submitItems;
    /**
     * When set, getInfoText delegates to it; otherwise the info text is empty.
     */
    public app.license.dialog.PurchaseForm parent;

    public PurchaseForm(String prefix, String title) {
        super(title);
        this.setTicker(null);
        this.prefix = prefix;
        this.addCommand(this.submitCommand);
        this.addCommand(this.cancelCommand);
        this.setCommandListener(this);
    }

    /**
     * Runs the actions in vector order, first giving each one this form and the current result
     * map; a null vector does nothing.
     */
    private void runItems(java.util.Vector items) {
        if (items == null) {
            return;
        }
        int n = items.size();
        int i = 0;
        while (i < n) {
            DialogAction action = (DialogAction) items.elementAt(i);
            action.dialog = this;
            action.properties = this.result;
            action.run();
            ++i;
        }
    }

    /**
     * Text added here is also collected and stored as a license message the next time show7 runs.
     */
    public void addText2(String text) {
        this.addText(text);
        this.messages.append(text);
    }

    /**
     * Returns the first FormField with the given name, or null when none matches.
     */
    public FormField findField(String name) {
        int n = this.itemCount();
        int i = 0;
        while (i < n) {
            app.ui.ListItem item = this.getItem2(i);
            if (item instanceof FormField) {
                FormField ff = (FormField) item;
                if (ff.getName().equals(name)) {
                    return ff;
                }
            }
            ++i;
        }
        return null;
    }

    public String getInfoText() {
        if (this.parent != null) {
            return this.parent.getInfoText();
        }
        return "";
    }

    public void showAlert() {
        ButtonWidget bw = new ButtonWidget(StringTable.linkLabel);
        bw.setCommand(ServiceUrls.getInstance().buildUrl(ServiceUrls.licenseExplanationPage));
        bw.setIndex(-32768);
        this.addItem(bw);
    }

    protected void notifyListener(int action, app.util.PropertyMap2 data) {
        if (this.listener != null) {
            this.listener.onResult(action, data);
        }
    }

    public void show7(app.license.dialog.ResultListener listener, app.util.PropertyMap2 result) {
        this.listener = listener;
        this.result = result;
        if (!this.textShown) {
            String infoText = this.getInfoText();
            if (infoText != null && infoText.length() > 0) {
                this.addText(infoText);
            }
        }
        // Messages gathered by addText2 are stored again on every call, since the buffer is only
        // ever appended to.
        if (this.messages.length() > 0) {
            app.license2.LicenseMessages.storeMessage(this.messages.toString());
        }
        this.runItems(this.initItems);
        // The current canvas is captured before switching so hide can restore it; calling hide
        // before any show7 leaves the screen unchanged.
        this.previousScreen = DisplayController2.getInstance().canvas;
        DisplayController2.getInstance().deviceScreen.setCurrent(this);
    }

    @Override
    public void onItemAction(app.ui.ActionLabel actionLabel, app.ui.WidgetContract widget) {
        if (actionLabel == this.submitCommand) {
            // Reuses the map passed to show7, or a fresh one when none was given, so entries
            // already in it are kept.
            app.util.PropertyMap2 data = this.result;
            if (data == null) {
                data = new app.util.PropertyMap2();
            }
            try {
                int n = this.itemCount();
                int i = 0;
                while (i < n) {
                    app.ui.ListItem li = this.getItem2(i);
                    if (li instanceof FormField) {
                        FormField ff = (FormField) li;
                        // Keys join prefix and field name; prefix "buyer" and field "mail" give
                        // "buyer.mail". A ValidatedField that fails its check throws here, and the
                        // outer catch logs the input error while the form stays open.
                        data.put(this.prefix + '.' + ff.getName(), ff.getValue());
                    }
                    ++i;
                }
                try {
                    // If a submit action throws, the error is logged and the form stays visible
                    // without notifying the listener.
                    this.runItems(this.submitItems);
                    this.hide();
                    this.notifyListener(0, data);
                } catch (Exception e) {
                    app.util.Logger2.error(StringTable.errLicenseFetch, e);
                }
            } catch (Exception e) {
                app.util.Logger2.error(StringTable.errWrongInput, e);
            }
        } else {
            this.hide();
            this.notifyListener(1, null);
        }
    }

    @Override
    public void hide() {
        if (this.previousScreen != null) {
            DisplayController2.getInstance().deviceScreen.setCurrent(this.previousScreen);
        }
    }

    public void processResponse(app.util.PropertyMap2 response) {
    }

    static class ChoiceField extends app.ui.ChoiceItem implements FormField {
        private java.util.Vector choices;
        public String name;
        private String label;

        public ChoiceField(String name, String label, int columns, String defvalue) {
            super(label, columns);
            this.choices = new java.util.Vector();
            this.name = name;
            this.label = defvalue;
        }

        public int addChoice(PurchaseForm.Choice choice) {
            // The displayed entry is the choice's value, while getValue reports its text; the
            // returned index ties the two together.
            choice.index = this.appendItem(choice.value, null);
            this.choices.addElement(choice);
            return choice.index;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public String getValue() {
            // Joins the text of every selected, enabled choice with '@'; selected "a" and "c" give
            // "a@c". With nothing selected the result is null.
            int n = this.choices.size();
            String result = null;
            int i = 0;
            while (i < n) {
                PurchaseForm.Choice choice = (PurchaseForm.Choice) this.choices.elementAt(i);
                if (!choice.disabled && this.isSelected(choice.index)) {
                    if (result == null) {
                        result = choice.text;
                    } else {
                        result = result + '@' + choice.text;
                    }
                }
                ++i;
            }
            if (result == null) {
                app.util.TextUtils2.substitute(StringTable.selectionRequired, new String[]{this.label});
            }
            return result;
        }
    }

    static class ValidatedField extends app.ui.TextInputItem implements FormField {
        public String name;
        private String label;
        public String expected;

        public ValidatedField(String name, String label, String text, String regexp, String required) {
            super(label, text, 256, 1);
            this.name = name;
            this.label = required;
            this.expected = regexp;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public String getValue() throws Exception {
            String val = this.getEditText();
            // An empty or null expectation accepts any input. "*" only demands a non-empty value,
            // and any other expectation must equal the input exactly.
            if (this.expected != null && this.expected.length() > 0) {
                if (this.expected.equals("*")) {
                    if (val.length() == 0) {
                        throw new Exception("Bitte gib f\u00fcr \"" + this.label + "\" einen Wert ein!");
                    }
                } else if (!this.expected.equals(val)) {
                    throw new Exception("Der eingegebene Wert \"" + val + "\" f\u00fcr \"" + this.label + "\" stimmt nicht mit dem erwarteten Wert \"" + this.expected + "\" \u00fcberein!");
                }
            }
            return val;
        }
    }

    /**
     * A selectable entry of a ChoiceField; addChoice sets its index, and disabled entries are left
     * out of the joined value.
     */
    static class Choice implements FormField {
        public String text;
        public String value;
        public boolean disabled;
        int index;

        public Choice(String text, String value, boolean disabled) {
            this.text = text;
            this.value = value;
            this.disabled = disabled;
        }

        @Override
        public String getName() {
            return this.text;
        }

        @Override
        public String getValue() {
            return null;
        }
    }

    static interface FormField {
        public String getName();

        public String getValue() throws Exception;
    }
}
