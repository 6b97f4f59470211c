/*
 * Keeps one reader per locator path and creates missing ones through the factory Mapper on first
 * request. The table's own monitor guards every access. closeAll closes every cached reader that
 * is Releasable, but the entries stay in the table; only remove takes one out.
 */
package app.archive;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import k.a.p.pk.PkLocator;
import app.util.Mapper;
import app.util.Releasable;

public class ResourceCache<TReader> {
    private Hashtable<String, TReader> entries;
    private Mapper<PkLocator, TReader> factory;

    public ResourceCache(Mapper<PkLocator, TReader> factory) {
        this.entries = new Hashtable();
        this.factory = factory;
    }

    public void closeAll() {
        synchronized(this.entries) {
            // Works on a copy of the values, so close calls cannot disturb iteration over the live
            // table.
            ArrayList list = new ArrayList();
            list.addAll(this.entries.values());
            Iterator iterator = list.iterator();

            while(iterator.hasNext()) {
                TReader entry = (TReader) iterator.next();

                try {
                    if(entry instanceof Releasable) {
                        ((Releasable)entry).close();
                    }
                } catch (Exception e) {
                    // A failing close is ignored, so the remaining readers are still closed.
                    ;
                }
            }

        }
    }

    public TReader get(PkLocator locator) {
        synchronized(this.entries) {
            Object entry = (Object)this.entries.get(locator.getPath());
            if(entry == null) {
                entry = this.factory.map(locator);
                // Hashtable rejects null, so a factory returning null makes this put throw
                // NullPointerException.
                this.entries.put(locator.getPath(), (TReader)entry);
            }

            return (TReader)entry;
        }
    }

    public void remove(String key) {
        synchronized(this.entries) {
            this.entries.remove(key);
        }
    }
}
