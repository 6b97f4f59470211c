/*
 * Shows the license details of one LicenseData: an optional image, a collapsible license info
 * group for an owned license, and the terms parsed from the product's info text. It adds a price
 * and buy button when nothing is owned, plus a link button and a trust notice. Buying runs through
 * LicenseGuard and a background PurchaseTask. While that task runs, the form's ticker is set,
 * which blocks both a second purchase and leaving the form. A successful payment is handed to
 * verifyPurchase.
 */
package app.license.ui;

import app.license.dialog.LicenseCreateTask;
import app.ui.ProgressToast;
import app.ui.WidgetContract;
import app.ui2.Alerts;
import app.ui2.DisplayController2;
import app.util.TaskExecutor;

import device.info.DeviceInfo;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActionWidget;
import shared.onyx.microedition.lcdui.CollapsibleGroup;
import shared.onyx.web.dto.WebLicenseInfoDto;

/**
 * The form for license information and license purchase.
 */
public class LicenseForm extends app.ui.ActionDialog implements app.ui.ActionListener {
    private LicenseData info;
    private WidgetContract returnCommand;

    /**
     * @param view The screen to show when this form is exited.
     * @param data The license data to show.
     */
    public LicenseForm(WidgetContract view, LicenseData data) {
        super(data.title);
        this.info = data;
        this.returnCommand = view;
        this.addCommand(DisplayController2.titleStyle);
        this.setCommandListener(this);
        app.ui.BitmapImage image = data.readImage();
        if (image != null) {
            this.addItem(new app.ui.ImageTextItem(null, image, 1, null));
        }
        // The info group only appears for unchecked data with an owned license whose checksum is
        // positive. It lists the formatted details when licenseInfo is present, and otherwise just
        // the checksum as the license id.
        if (!this.info.isChecked() && data.ownedLicense != null) {
            int fingerprint = data.ownedLicense.getChecksum();
            if (fingerprint > 0) {
                CollapsibleGroup licenseInfoFolder = new CollapsibleGroup(StringTable.licenseInfoTitle, new app.ui.ListItem[0]);
                WebLicenseInfoDto detailedInfo = data.licenseInfo;
                if (detailedInfo != null) {
                    String[] details = app.license2.LicenseInfoFormatter.buildInfoLines(detailedInfo);
                    int infoLineCount = details.length;
                    int infoLineIndex = 0;
                    while (infoLineIndex < infoLineCount) {
                        String infoLine = details[infoLineIndex];
                        licenseInfoFolder.addItem(new app.ui.TextButton(null, infoLine));
                        ++infoLineIndex;
                    }
                } else {
                    licenseInfoFolder.addItem(new app.ui.TextButton(null, StringTable.licenseIdPrefix + '\"' + fingerprint + '\"'));
                }
                licenseInfoFolder.attachTo(this);
            }
        }
        LicenseTerms terms = new LicenseTerms(data.readInfo());
        terms.show(this);
        this.addItem(new app.ui.SeparatorWidget(""));
        // Price and buy button are offered only for unchecked data without an owned license; the
        // default price text is used when no offer is set.
        if (!this.info.isChecked() && data.ownedLicense == null) {
            String priceText = StringTable.defaultPrice;
            if (data.offer != null) {
                priceText = data.offer.value;
            }
            this.addItem(new app.ui.TextButton(StringTable.priceLabel, priceText));
            this.addItem(new ActionWidget(StringTable.buyLabel){

                @Override
                protected void onAction() {
                    LicenseForm.this.startPurchase(LicenseForm.this.info);
                }
            });
        }
        if (this.info.link != null && this.info.link.length() > 0) {
            this.addItem(new ActionWidget(StringTable.linkLabel){

                @Override
                protected void onAction() {
                    Alerts.openUrl(LicenseForm.this.info.link);
                }
            });
        }
        // The trust notice appears only on devices that DeviceInfo reports as unsupported, and
        // only when no license is owned.
        if (!DeviceInfo.instance.isSupported() && data.ownedLicense == null) {
            app.ui.BitmapImage trustIcon = app.core.IconLoader.getIconOrDefault("trust.png");
            this.addItem(new app.ui.ImageTextItem(StringTable.trustLabel, trustIcon, 2, ""));
        }
    }

    final void verifyPurchase(app.license.ui.LicenseData data, app.license.payment.PaymentResult result) {
        // The raw license bytes are sent as a hex string together with the payment result.
        new LicenseCreateTask().search(app.util.TextUtils2.toHexString(data.rawData), result);
    }

    /**
     * @return A flag indicating whether a background task is running.
     */
    private boolean isBusy() {
        // runPurchaseTask sets the ticker and PurchaseTask.complete clears it, so its presence
        // marks a purchase in progress.
        return this.getTicker2() != null;
    }

    private void startPurchase(app.license.ui.LicenseData info) {
        if (this.isBusy()) {
            app.util.Logger2.warn(StringTable.purchaseRunningWarning);
            return;
        }
        // An owned license stops the purchase with an info alert showing its checksum.
        if (info.ownedLicense != null) {
            Alerts.showInfoAlert(StringTable.infoTitle, StringTable.alreadyLicensedPrefix + info.ownedLicense.getChecksum() + ")");
            return;
        }
        app.license.payment.NameValuePair best = info.offer;

        k.a.service.ServiceSource service = k.a.service.BaseServiceManager.getInstance().getDeviceInfo();
        // With a null service LicenseGuard never runs the callback, so no purchase starts.
        LicenseGuard.runWhenReady(service, new Runnable(){

            @Override
            public void run() {
                LicenseForm.this.runPurchaseTask(info);
            }
        });
    }

    private void runPurchaseTask(app.license.ui.LicenseData info) {
        // Single-element holder shared with PurchaseTask and PurchaseListener, through which the
        // payment callback passes its result to the task's completion.
        final app.license.payment.PaymentResult[] result = new app.license.payment.PaymentResult[1];
        this.setTicker(new ProgressToast(StringTable.purchaseProgress));
        TaskExecutor.executeDefault(new PurchaseTask(this, true, info, result));
    }

    @Override
    public void onItemAction(app.ui.ActionLabel command, app.ui.WidgetContract widget) {
        if (command == DisplayController2.titleStyle) {
            // Leaving is refused while a purchase runs, so the ticker is cleared on the form that
            // set it.
            if (this.isBusy()) {
                app.util.Logger2.warn(StringTable.busyWarning);
                return;
            }
            DisplayController2.getScreen().setCurrent(this.returnCommand);
        }
    }
}
