/*
 * Stores, looks up and requests licenses for content that is identified by byte keys. Licenses are
 * kept as encrypted records in a persistent record store. loadLicenses filters them by key prefix
 * and by validity window, and caches the result in a LicenseCache; findLicense also remembers the
 * last hit, and each root TreeNode keeps its own yes/no answer in its counter. encrypt parses a
 * new license and stores it, and encrypt and the request methods call clearLicenseState first so
 * none of these caches gives a stale answer. getInstance creates one shared instance and registers
 * it with the relay as its contents provider, and reset2 undoes this.
 */
package app.license2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Iterator;

import app.archive.FileOperation;
import app.archive.LineReader;
import app.core.IconLoader;
import app.core.PropertyManager;
import app.crypto.CryptoUtil;
import app.crypto.StreamCipherBase;
import app.geo.BoundingBox;
import app.license.LicenseContentsRelay;
import app.license.LicenseInfo;
import app.license.LicensedContentsProvider;
import app.license.StoredLicense;
import app.license.dialog.LicenseCreateTask;
import app.license.dialog.LicenseDialogParser;
import app.license.ui.ProductCatalog;
import app.plugin.PluginController;
import e.c.c.RecordEnumerator;
import e.c.c.RecordStore;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.ListItem;
import app.ui.TextInputItem;
import app.ui.WidgetContract;
import app.ui2.Alerts;
import app.ui2.DisplayController2;
import app.util.ContentKey;
import app.util.Logger2;
import app.util.ObjectList;
import app.util.PropertyMap2;
import app.util.TextUtils2;
import lombok.SneakyThrows;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.uninstall.UninstallPolicy;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.DeviceKeyStore;
import fendelor.apps.common.TrialTimer;

public class LicenseManager implements NodeCodec, LicensedContentsProvider {
/**
 * Single reusable cipher handed out by getLicenseFile. It is created lazily, and fillLicenseFile
 * gives it a new key when the requested content changes.
 */
private StreamCipherBase licenseFile = null;

/**
 * Fixed list of known content nodes. resolve searches it in this order and returns the first
 * match, so order matters. reset2 walks it to clear filters, and clearLicenseState walks it to
 * reset counters.
 */
private static final TreeNode[] ROOTS = new TreeNode[] { NodeCodec.primaryRoot, NodeCodec.backupRoot, NodeCodec.linkRoot, NodeCodec.deviceRootA, NodeCodec.deviceRootB, NodeCodec.deviceRootC, NodeCodec.deviceRootD, NodeCodec.deviceRootE, NodeCodec.chainedRoot, NodeCodec.sessionRootA, NodeCodec.sessionRootB, NodeCodec.sessionRootC, NodeCodec.sessionRootE, NodeCodec.sessionRootD, NodeCodec.groupRoot, NodeCodec.groupLeaf, NodeCodec.groupLeafB, NodeCodec.chainedTail, NodeCodec.utilityRoot, NodeCodec.transportRoot, NodeCodec.storageRoot };
/**
 * Built lazily from the "free_maps" property by getFreeMaps and written back by saveFreeMap.
 */
private PropertyMap2 freeMaps;
/**
 * Last record returned by findLicense. It is reused when a later id matches its key bytes over the
 * id's length, and clearLicenseState clears it.
 */
private LicenseInfo lastLicense = null;
private LicenseCache cache = null;
/**
 * Stored result of getContents, cleared by clearLicenseState.
 */
private String[] licensedContents;
/**
 * Shared instance, set by getInstance and cleared by reset2.
 */
public static LicenseManager instance;

/**
 * Verifies the signature over the parent node's bytes when the node has a parent, and over its own
 * bytes otherwise.
 */
private void reportLicense(TreeNode b) {
TreeNode b2 = b.getParent() != null ? b.getParent() : b;
AppContext.getApp().verifySignature(b2.bytes);
}

// Replaces the server's message codes with localized texts.
public static String translate(String text) {
// The anonymous TextUtils2 maps each of the four known codes to a string-table entry. It returns
// null for any other key, which leaves that key to expandBraces.
return (new TextUtils2() {

@Override
public String resolveKey(String key) {
if (key.equals("#0136")) {
return StringTable.errNoLicenseFound;
}
if (key.equals("#0137")) {
return StringTable.errLicenseRelease;
}
if (key.equals("#0138")) {
return StringTable.errLicenseReleaseMax;
}
if (key.equals("#0139")) {
return StringTable.licenseReleasedSuccess;
}
return null;
}
}).expandBraces(text);
}

public static void initialize() {
}

/**
 * First tries licenses whose content id starts with the prefix. If there are none, it resolves the
 * prefix to a root node and tries each child's bytes in iteration order, stopping at the first
 * child that yields a license. Returns null when nothing matches.
 */
@Override
public LicenseInfo[] decode(byte[] prefix) {
LicenseInfo[] candidates = loadLicenses(prefix);
if (candidates == null || candidates.length == 0) {
TreeNode b = resolve(prefix);
if (b != null && b.getChildren() != null) {
Iterator i = b.getChildren().iterator();
while (true) {
if (!i.hasNext()) break;
candidates = loadLicenses(((TreeNode)i.next()).bytes);
if (candidates != null && candidates.length > 0) break;
}
}
}
return candidates;
}

/**
 * Returns the first record from decode and remembers it in lastLicense. A null id returns null
 * without touching the store.
 */
public LicenseInfo findLicense(byte[] cid) {
if (cid == null) {
return null;
}
// The fast path compares only cid.length bytes of the cached key, so a shorter id matches any
// cached key that begins with it.
if (lastLicense != null && TextUtils2.startsWithBytes(cid, lastLicense.getKeyBytes(), cid.length)) {
return lastLicense;
}
LicenseInfo[] license = decode(cid);
if (license != null && license.length != 0) {
lastLicense = license[0];
return license[0];
}
return null;
}

/**
 * A null content id turns off the key filter in filterLicenses, so every record that is valid now
 * is returned.
 */
private LicenseInfo[] loadAllLicenses() {
return loadLicenses(null);
}

/**
 * Answers from the cache when the key matches, meaning both keys are null or they share leading
 * bytes. Otherwise it opens the store and keeps the records that match the id and are valid now.
 * Only a non-empty result is cached; an empty result returns null and leaves the cache as it was.
 * Exceptions are printed and rethrown unchecked through SneakyThrows.
 */
@SneakyThrows
private LicenseInfo[] loadLicenses(byte[] contentId) {
if (cache != null && cache.matchesKey(contentId)) {
return cache.getRecords();
}
RecordStore licdb = null;
try {
// Same store name and uninstall policy as encrypt, which writes the records read here.
licdb = RecordStore.openStore("A0001", true, UninstallPolicy.KEEP_DURING_UNINTSTALL_ENCRYPTED);
LicenseInfo[] rec = filterLicenses(licdb, contentId, null, System.currentTimeMillis());
if (rec != null && rec.length != 0) {
cache = new LicenseCache(contentId, rec);
return rec;
}
return null;
} catch (Exception ce) {
ce.printStackTrace();
throw ce;
} finally {
licdb.close();
}
}

/**
 * Decrypts every record in the store into a LicenseRecord and stores its record id in index, so
 * encrypt can overwrite that record later. A record is kept only if it passes each check: the key
 * prefix (skipped when contentId is null), the validity window (skipped when currentTime or the
 * record's endTime is 0), and equality with filter (skipped when filter is null). Any exception is
 * logged and makes the whole result null.
 */
private LicenseInfo[] filterLicenses(RecordStore licdb, byte[] contentId, LicenseInfo filter, long currentTime) {
try {
RecordEnumerator en = licdb.enumerateRecords(null, null, false);
ObjectList blocks = new ObjectList();
while (en.hasNextElement()) {
int c = en.nextRecordId();
LicenseRecord block = new LicenseRecord(licdb.getRecord(c));
block.index = c;
if (contentId != null && !TextUtils2.regionMatches(contentId, 0, block.contentId, 0, contentId.length)) {
continue;
}
// A record is valid only strictly after startTime and strictly before endTime. For example, with
// start 100 and end 200, a current time of 150 is kept, while 100 and 200 are both dropped.
if (currentTime != 0L && block.endTime != 0L && (block.startTime >= currentTime || currentTime >= block.endTime)) {
Logger2.errorLine("License Time check failed! start:" + block.startTime + " current:" + currentTime + " end:" + block.endTime + " contentId: " + TextUtils2.toHexString(block.contentId));
continue;
}
if (filter != null && !BlockComparator.isEqual(filter, block)) {
continue;
}
blocks.append(block);
}
LicenseInfo[] ret = new LicenseInfo[blocks.size()];
blocks.toArray(ret);
return ret;
} catch (Exception e) {
Logger2.logErrorDetail(StringTable.errCode0131 + e, e);
return null;
}
}

/**
 * Builds the map once from the stored "free_maps" property. A failed read or a missing value gives
 * an empty map, so this never returns null.
 */
private PropertyMap2 getFreeMaps() {
if (freeMaps == null) {
String sRdmFreeMaps = null;
try {
sRdmFreeMaps = PropertyManager.getInstance().getValue("free_maps");
} catch (Exception e) {
}
if (sRdmFreeMaps != null) {
freeMaps = new PropertyMap2(sRdmFreeMaps);
} else {
freeMaps = new PropertyMap2();
}
}
return freeMaps;
}

/**
 * Drops the shared instance, unregisters it from the relay and clears the filters on every root
 * node. The next getInstance call builds a fresh manager.
 */
public static void reset2() {
instance = null;
LicenseContentsRelay.setProvider(null);
for (int i = 0; i < ROOTS.length; ++i) {
ROOTS[i].clearFilters();
}
}

/**
 * Creates and registers the manager on the first call. If construction throws, the error is logged
 * and null is returned, and the next call tries again.
 */
public static LicenseManager getInstance() {
if (instance == null) {
try {
LicenseContentsRelay.setProvider(instance = new LicenseManager());
} catch (Exception e) {
Logger2.errorLine(StringTable.errLicenseManager + e);
}
}
return instance;
}

/**
 * Builds a newline-separated list of the node's plugin filter names, each prefixed with "- ", and
 * asks each plugin to initialize on the UI thread. When a token is given, the text is stored in
 * its value. Plugins without a name are still initialized but are left out of the list.
 */
private void buildStatusText(TreeNode b, final Token token) {
PluginController[] filters = b.getFilters();
if (filters != null) {
StringBuffer body = new StringBuffer();
for (final PluginController plugin : filters) {
String name = plugin.getName();
if (name != null) {
if (body.length() != 0) {
body.append("\n");
}
body.append("- ");
body.append(name);
}
Runnable init = new Runnable() {

@Override
public void run() {
plugin.requestInit();
}
};
DisplayController2.runOnUiThread(init);
}
if (token != null) {
token.value = StringTable.pluginsActive + "\n" + body.toString();
}
}
}

/**
 * Requests licenses for the primary and backup roots, and also for device root A when bit 0 of
 * deviceTypes is set.
 */
public void requestLicenses(String value, int deviceTypes) {
requestLicenseForContent(value, NodeCodec.primaryRoot);
requestLicenseForContent(value, NodeCodec.backupRoot);
if ((deviceTypes & 1) != 0) {
requestLicenseForContent(value, NodeCodec.deviceRootA);
}
}

/**
 * Does nothing when the node is already licensed or when the "magic_" property for value is
 * "true". Otherwise it starts a server lookup by the node's hex content id. When the lookup
 * completes, the reply may set "magic_"+value to "true" so later calls skip the lookup, and it may
 * carry a hex license, which is stored through encrypt. Failures are logged, not thrown.
 */
public void requestLicenseForContent(final String value, final TreeNode b) {
try {
// Clears the caches first so that hasLicense reads the store instead of a stale counter.
clearLicenseState();
if (hasLicense(b)) {
return;
}
String pre = PropertyManager.getInstance().getValue("magic_" + value);
if (pre == null || !pre.equals("true")) {
LicenseCreateTask task = new LicenseCreateTask() {

@Override
public void complete() {
try {
if (error != null) {
throw error;
}
LicenseDialogParser lc = parseDialog();
String dm = (String) lc.getProperties().get("disabledmagic");
if (dm != null && dm.equals(value)) {
PropertyManager.getInstance().putValue("magic_" + dm, "true");
Logger2.errorLine("Magic deactivated by server: \"" + dm + "\"");
}
String lic = (String) lc.getProperties().get("license");
if (lic != null && LicenseManager.getInstance().encrypt(TextUtils2.hexToBytes(lic), null) == null) {
throw new Exception("Adding License failed: " + lic);
}
} catch (IOException ie) {
Logger2.error("Lizenz", error);
} catch (Throwable e) {
Logger2.logErrorDetail("Lizenz", error);
}
}
};
task.sessionToken = value;
task.searchByContentId(TextUtils2.toHexString(b.bytes));
}
} catch (Exception e) {
Logger2.errorLine("requestLicenseForContentPreinstalled " + e);
}
}

/**
 * Opens the product catalog for the node unless the node is already licensed.
 */
public void requestLicense(TreeNode b) {
clearLicenseState();
if (hasLicense(b)) {
return;
}
ProductCatalog.getInstance().showCatalog(this, new ContentKey[] { b }, true);
}

/**
 * Clears the caches, then starts a server lookup by transaction key.
 */
public void requestLicenseByKey(String keyValue) {
clearLicenseState();
LicenseCreateTask task = new LicenseCreateTask();
task.searchByTransaction(keyValue);
}

/**
 * Clears every cached answer: the last found license, the loaded records, the content list, each
 * root's counter and the trial timer. It must run before any check that should see a newly stored
 * license.
 */
public void clearLicenseState() {
lastLicense = null;
cache = null;
licensedContents = null;
for (int i = 0; i < ROOTS.length; ++i) {
ROOTS[i].resetCounter();
}
TrialTimer.reset();
}

/**
 * Keeps the cipher unchanged when it already verifies for contentId. Otherwise it keys the cipher
 * from the stored license for that id (serialized, then mixed), or from a device hash when
 * contentId is null, and records contentId as expected. Returns null when the cipher is null, when
 * no license exists for the id, or when any step throws.
 */
public StreamCipherBase fillLicenseFile(StreamCipherBase licenseFile, byte[] contentId) {
if (licenseFile == null) {
return null;
}
try {
if (licenseFile.verify(contentId)) {
return licenseFile;
}
byte[] keyNonce;
if (contentId != null) {
LicenseInfo record = findLicense(contentId);
if (record == null) {
return null;
}
keyNonce = BlockIo.serialize(record);
keyNonce = CryptoUtil.mixKeyAlt(keyNonce);
} else {
keyNonce = DeviceKeyStore.getInstance().computeHash(null, 0).digest;
}
licenseFile.init(keyNonce, 0);
licenseFile.expected = contentId;
return licenseFile;
} catch (Exception rdme) {
}
return null;
}

/**
 * Every call reuses the same cipher object, so callers share its state and the most recent call
 * sets its key.
 */
public StreamCipherBase getLicenseFile(byte[] contentId) {
if (licenseFile == null) {
licenseFile = new StreamCipherBase();
}
return fillLicenseFile(licenseFile, contentId);
}

/**
 * A license on the primary root covers all content. Otherwise only flagged nodes are checked one
 * by one, and unflagged nodes count as unlicensed.
 */
public boolean isContentLicensed(TreeNode b) {
if (hasLicense(NodeCodec.primaryRoot)) {
return true;
}
if (b == null || !b.isFlagged()) {
return false;
}
return hasLicense(b);
}

/**
 * Stores the answer in the node's counter: 0 means not yet checked, 1 means no license and 2 means
 * licensed. An exception is logged and counts as unlicensed, without changing the counter.
 */
public boolean hasLicense(TreeNode b) {
try {
if (b.counter != 0) {
return b.counter == 2;
}
LicenseInfo record = findLicense(b.bytes);
b.counter = record == null ? 1 : 2;
return record != null;
} catch (Exception e) {
Logger2.logErrorDetail("hasLicenseForContent: " + TextUtils2.toHexString(b.bytes), e);
return false;
}
}

public boolean hasExtendedLicense() {
return hasLicense(NodeCodec.linkRoot);
}

public boolean hasStandardLicense() {
return hasLicense(NodeCodec.backupRoot);
}

/**
 * Returns the first root in ROOTS whose bytes match the id over the id's length, or null when none
 * does.
 */
@Override
public TreeNode resolve(byte[] contentId) {
if (contentId == null) {
return null;
}
for (int i = 0; i < ROOTS.length; ++i) {
TreeNode b = ROOTS[i];
if (TextUtils2.startsWithBytes(contentId, b.bytes, contentId.length)) {
return b;
}
}
return null;
}

/**
 * Adds the entry only if its name is not present yet, storing the box as CSV, or an empty string
 * when the box is null. It then writes the whole map back; a failed write is ignored, so the
 * change stays in memory only.
 */
public void saveFreeMap(String mapName, BoundingBox freeMap) {
PropertyMap2 freeMaps = getFreeMaps();
if (freeMaps != null && !freeMaps.hasValue(mapName)) {
if (freeMap != null) {
freeMaps.put(mapName, freeMap.toCsv());
} else {
freeMaps.put(mapName, "");
}
try {
PropertyManager.getInstance().putValue("free_maps", freeMaps.toString());
} catch (Exception re) {
}
}
}

public Enumeration getFreeMapEntries() {
// getFreeMaps fills the freeMaps field, which is then read directly.
getFreeMaps();
if (freeMaps != null) {
return freeMaps.keys();
}
return null;
}

/**
 * Parses and checks the license bytes, and returns null if they are invalid. A license that has
 * key bytes is written to the store, overwriting the first existing record equal to it or adding a
 * new one, and is then announced with the title token receiving the plugin text. Returns the
 * license message with server codes translated.
 */
@Override
public String encrypt(byte[] data, final Token title) throws Exception {
clearLicenseState();
RecordStore licdb = null;
String licenseData;
try {
licdb = RecordStore.openStore("A0001", true, UninstallPolicy.KEEP_DURING_UNINTSTALL_ENCRYPTED);
StoredLicense newBlock = BlockIo.parse(data);
if (!BlockIo.isValid(newBlock)) {
return null;
}
if (newBlock.hasKeyBytes()) {
LicenseRecord rec = new LicenseRecord(newBlock);
byte[] raw = rec.toBytes();
// Passing a current time of 0 also matches expired records, so a renewed license overwrites its
// old record instead of being added beside it.
LicenseInfo[] recs = filterLicenses(licdb, newBlock.keyBytes, rec, 0L);
if (recs == null || recs.length == 0) {
licdb.addRecord(raw, 0, raw.length);
} else {
licdb.setRecord(((LicenseRecord)recs[0]).index, raw, 0, raw.length);
}
notifyLicenseAdded(newBlock, title);
}
licenseData = newBlock.licenseData;
} catch (Exception ce) {
ce.printStackTrace();
throw ce;
} finally {
licdb.close();
}
AppContext.applyPowerSettings(false);
return translate(licenseData);
}

/**
 * Looks up the root node for the license key. When one is found, it fills the status text and
 * reports the node if the node asks to be notified; otherwise the miss is logged.
 */
private void notifyLicenseAdded(StoredLicense newBlock, Token title) {
TreeNode b = resolve(newBlock.keyBytes);
if (b != null) {
buildStatusText(b, title);
if (b.shouldNotify()) {
reportLicense(b);
}
} else {
Logger2.errorLine("onAddLicense - contentIdAndStatus==null! for lic:" + newBlock);
}
}

/**
 * Ready means the primary root is licensed.
 */
@Override
public boolean isReady() {
return hasLicense(NodeCodec.primaryRoot);
}

/**
 * Shows a text input for a license key. Confirming with a non-empty key starts a lookup by that
 * key. In every case the screen that was active before is restored.
 */
@Override
public void reset() {
final String title = StringTable.licenseInput;
final TextInputItem input = new TextInputItem(title, "", 16, 12290);
ActionListener listener = new ActionListener() {

// Captured when reset builds the listener, before the input screen is shown.
WidgetContract savedWidget = DisplayController2.getScreen().getActiveScreen();

@Override
public void onItemAction(ActionLabel command, WidgetContract screen0) {
if (command == Alerts.yesCommand) {
String key = input.getEditText();
if (key.length() > 0) {
LicenseManager.getInstance().requestLicenseByKey(key);
}
DisplayController2.getScreen().setCurrent(savedWidget);
} else {
DisplayController2.getScreen().setCurrent(savedWidget);
}
}
};
ActionLabel[] commands = new ActionLabel[] { DisplayController2.titleStyle, Alerts.yesCommand };
ListItem[] in = new ListItem[] { input };
Alerts.showScreen("Lizenzen", in, IconLoader.getIconOrDefault("trust.png"), listener, null, commands);
}

@Override
public void setDefault(TreeNode b) {
// Same catalog call as requestLicense, but with the last argument false, and without checking for
// an existing license first.
ProductCatalog.getInstance().showCatalog(this, new ContentKey[] { b }, false);
}

/**
 * Shows id in a question alert; choosing the cancel command starts a license request for node.
 */
@Override
public void register(final String id, final TreeNode node) {
final ActionListener actl = new ActionListener() {

@Override
public void onItemAction(ActionLabel action, WidgetContract critem) {
if (action == Alerts.cancelCommand) {
LicenseManager.this.requestLicense(node);
}
}
};
Alerts.showAlertWithOk(StringTable.question, id, actl);
}

/**
 * Lists the key of each valid license as a ContentKey string, and keeps the list until
 * clearLicenseState. An error is logged and returns null without storing anything.
 */
@Override
public String[] getContents() {
if (licensedContents != null) {
return licensedContents;
}
try {
ObjectList result = new ObjectList();
LicenseInfo[] infos = loadAllLicenses();
if (infos != null) {
for (int i = 0; i < infos.length; ++i) {
LicenseInfo rec = infos[i];
ContentKey k = new ContentKey(rec.getKeyBytes());
result.add(k.toString());
}
}
String[] retVal = new String[result.size()];
result.toArray(retVal);
licensedContents = retVal;
return retVal;
} catch (Exception re) {
Logger2.logErrorDetail("getLicensedContents " + re.getMessage(), re);
}
return null;
}

// Imports a license stored as hex text in the app folder, if no main license exists yet.
public void importLicenseFile() {
try {
clearLicenseState();
// Runs only when the primary root has no license. The state is cleared just before, so that
// isReady reads the store.
if (!isReady()) {
String path = AppContext.getApp().resolveName("app") + "apemap.lic";
if (FileOperation.existsSafe(path)) {
final LicenseManager manager = this;
// Reads only the first line of the file, as hex, and stores it through encrypt. A null result
// means the license was rejected, and the rejected line is logged.
new FileOperation(path, 1) {

@Override
protected void process(InputStream input, OutputStream output, Object extras) {
try {
LineReader reader = new LineReader(input);
String line = reader.readLine();
byte[] data = TextUtils2.hexToBytes(line);
reader.close();
if (manager.encrypt(data, null) == null) {
Logger2.errorLine("Keine g\u00fcltige Lizenz! \"" + line + "\"");
}
} catch (Exception e) {
Logger2.logErrorDetail("Fehler beim Lizenz Importieren!", e);
}
}
}.execute();
}
}
} catch (Exception e) {
}
}
}
