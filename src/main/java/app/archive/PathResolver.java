/*
 * Resolves "name/rest" by looking up the leading name through the StringResolver and joining the
 * rest onto it with FileOperation.joinPath. It returns null for a null resolver or an unknown
 * name.
 */
package app.archive;

import app.util.TextUtils2;

public final class PathResolver {

    public static String resolvePath(StringResolver stringResolver, String remoteLocation) {
        if (stringResolver == null) {
            return null;
        } else {
            String[] path = TextUtils2.splitString(remoteLocation, '/', 2);
            if (path.length == 1) {
                return stringResolver.lookup(path[0]);
            } else {
                String base = stringResolver.lookup(path[0]);
                return base == null ? null : FileOperation.joinPath(base, path[1]);
            }
        }
    }
}
