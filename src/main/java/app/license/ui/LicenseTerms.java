/*
 * Splits a text at the first newline followed by "Lizenz:" into terms and license text. Both are
 * then added to a dialog as a collapsible license group, followed by a separator and the terms.
 */
package app.license.ui;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.CollapsibleGroup;

public class LicenseTerms {
    private String terms;
    private String licenseText;

    public LicenseTerms(String text) {
        this.parse(text);
    }

    private void showLicenseText(app.ui.ActionDialog dialog) {
        if (this.licenseText == null) {
            return;
        }
        CollapsibleGroup licenseGroup = new CollapsibleGroup("Lizenz Bedingungen", new app.ui.ListItem[]{new app.ui.TextButton(null, "" + this.licenseText)});
        licenseGroup.attachTo(dialog);
    }

    private void parse(String text) {
        int pos = text.indexOf("\nLizenz:");
        // Without the marker the whole text becomes the terms and no license group is shown.
        if (pos < 0) {
            this.terms = text;
            return;
        }
        this.terms = this.trimTrailingNewlines(text.substring(0, pos));
        // Skips the 8-character marker and then one more character. For "Terms", two newlines,
        // then "Lizenz: Text", the terms become "Terms" after trimming and the license text
        // becomes "Text".
        pos += 8;
        this.licenseText = this.trimTrailingNewlines(text.substring(pos + 1, text.length()));
    }

    private String trimTrailingNewlines(String text) {
        while (text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    public void show(app.ui.ActionDialog dialog) {
        this.showLicenseText(dialog);
        dialog.addItem(new app.ui.SeparatorWidget(StringTable.termsHeader));
        dialog.addItem(new app.ui.TextButton(null, "" + this.terms));
    }
}
