package app.nms;

import app.geo.Coordinate;
import app.ui.ActionDialog;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.ChoiceItem;
import app.ui.TextInputItem;
import app.ui.WidgetContract;
import app.ui2.DisplayController2;
import app.ui2.TaggedItem;
import app.util.Logger2;

import shared.onyx.lang.StringTable;

/**
 * Editor of one message: its address, text and type (NMS, HTTP or SMS). Send sends it, save
 * stores it; every command closes the editor through the owner's onClose. An editor opened at a
 * location gives it to a loaded message that has none.
 */
public class NmsEditDialog extends ActionDialog implements ActionListener {
    private static final ActionLabel sendCommand = new ActionLabel(StringTable.send, 4, 1);
    private static final ActionLabel saveCommand = new ActionLabel(StringTable.save, 8, 2);
    private static final ActionLabel backCommand = DisplayController2.titleStyle;
    private final TaggedItem owner;
    private final TextInputItem addressField = new TextInputItem(StringTable.addressColon, "", 200, 1);
    private final TextInputItem messageField = new TextInputItem(StringTable.messageColon, "", 160, 1);
    private final ChoiceItem typeChoice = new ChoiceItem("", 4, NmsRecord.types, null);
    private final Coordinate location;
    private NmsRecord record;

    private NmsEditDialog(TaggedItem owner, Coordinate location) {
        super(StringTable.nmsLabel);
        this.owner = owner;
        this.location = location;
        // Without load, every command acts on this new record, which has an empty address and
        // message.
        record = new NmsRecord(1, null, "", "", location);
        addItem(addressField);
        addItem(messageField);
        addItem(typeChoice);
        addCommand(backCommand);
        addCommand(sendCommand);
        addCommand(saveCommand);
        setCommandListener(this);
    }

    /** An editor of a new message without a location. */
    public static NmsEditDialog open(TaggedItem owner) {
        return new NmsEditDialog(owner, null);
    }

    /** An editor of a new message at the location. */
    public static NmsEditDialog openFor(TaggedItem owner, Coordinate location) {
        return new NmsEditDialog(owner, location);
    }

    /** Edits the record from now on. */
    public void load(NmsRecord record) {
        this.record = record;
        // Only a missing location is filled in; the loaded record is changed in place.
        if (record.getLocation() == null)
            record.location = location;
        addressField.setText(record.getAddress());
        messageField.setText(record.getMessage());
        // Index 1 when locked, 2 when isLocEncoded, else 0; locked wins when both are set.
        typeChoice.setSelected(record.isLocked() ? 1 : record.isLocEncoded() ? 2 : 0, true);
    }

    /** Shows the editor. */
    public void refresh() {
        DisplayController2.getScreen().setCurrent(this);
    }

    @Override
    public void onItemAction(ActionLabel cmd, WidgetContract item) {
        // Back closes without writing the fields into the record.
        if (cmd != backCommand) {
            try {
                // Only the address is trimmed; the message text is kept as typed.
                record.setAddress(addressField.getEditText().trim());
                record.setMessage(messageField.getEditText());
                // The two flags come from one choice, so at most one of them is set.
                record.setLocked(typeChoice.getSelectedIndex() == 1);
                record.setLocEncoded(typeChoice.getSelectedIndex() == 2);
                if (cmd == sendCommand)
                    record.send();
                else
                    record.save();
            } catch (Exception e) {
                // A failed send or save is only logged, and the editor closes either way.
                Logger2.error(cmd == sendCommand ? StringTable.errNmsSend : StringTable.errNmsSave, e);
            }
        }
        // Every command ends here, back included and also after a failure.
        owner.onClose();
    }
}
