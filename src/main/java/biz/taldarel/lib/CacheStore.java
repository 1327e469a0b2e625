/*
 * Caches DataRows result sets keyed by their query key, in two parallel lists where entityIds[i]
 * is the key of entities[i]. Lookups and removals search the id list by index while both lists
 * have the same length, and otherwise fall back to scanning each entity's key. addEntity replaces
 * any entry with the same key, so each key appears once. parse fills the cache from a
 * serialized string and refreshes any form registered under a loaded key.
 */
package biz.taldarel.lib;

import app.entity.view.DataRows;
import app.entity.view.RecordForm;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CacheStore  {
    public final List<DataRows>
            entities = new ArrayList<>();
    public final List<String> entityIds = new ArrayList<>();

    public DataRows addEntity(DataRows newEntity) {
        if (newEntity == null) return null;
        // Keyless entries get a random UUID key so they can still be found and removed.
        if (newEntity.getQueryKey().equals(""))
            newEntity.setQueryKey(UUID.randomUUID().toString());
        try {
            // Removing first keeps keys unique. An entry added again under an existing key moves
            // to the end of both lists.
            removeById(newEntity.getQueryKey());
            entities.add(newEntity);
            entityIds.add(newEntity.getQueryKey());
            newEntity.setListener(this);
        } catch (Exception e) {}
        return newEntity;
    }


    public void clear() {
        entities.clear();
        entityIds.clear();
    }


    public void parse(String input) {
        if (input.length() == 0) return;
        // This locks on the class, so loads into any CacheStore instance run one at a time.
        synchronized (CacheStore.class) {
            // entries are separated by the ASCII file separator character
            String[] arr = input.split("" + (char) 28);
            for (String s : arr) {
                if (!s.equals("")) {
                    DataRows e = new DataRows();
                    // Entries that fail to parse are skipped without stopping the load.
                    if (!e.parseSerialized(s)) continue;
                    addEntity(e);
                    RecordForm form = ServerSync.findRequest(e.getQueryKey());
                    if (form != null) try {
                        form.loadResult();
                        form.refreshViews();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }


    public DataRows findEntity(String id) {
        DataRows result = findLocalEntity(id);
        if (result == null) {
            // On a cache miss, the lookup provider may build the entity. The ids "error" and
            // "_scalar" and the empty id are excluded.
            if (!id.equals("error") && !id.equals("_scalar") && !id.equals("") && ServerSync.getLookupProvider() != null)
                result = ServerSync.getLookupProvider().findScalar(id);
        }
        return result;
    }

    public final DataRows findLocalEntity(String id) {
        try {
            if (idsMatchEntities()) {
                int pos = indexOfId(id);
                if (pos > -1)
                    return entities.get(pos);
            } else {
                for (DataRows e : entities) {
                    if (e != null)
                        if (e.getQueryKey().equals(id))
                            return e;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }


    public CacheStore removeById(String id) {
        if (idsMatchEntities()) {
            int pos = indexOfId(id);
            if (pos > -1) removeAt(pos);
        } else {
            removeMatching(id, false);
        }
        return this;
    }

    public final void removeAt(int pos) {
        try {
            DataRows removed = entities.get(pos);
            entities.remove(pos);
            entityIds.remove(pos);
            // The removed entry's loaded keys are cleared once it leaves the cache.
            removed.clearLoadedKeys();
            return;
        } catch (Exception ignored) {
        }
    }

    public final void removeMatching(String id, boolean substring) {
        try {
            // The loop walks backwards so that removing index i does not shift entries still to be
            // checked.
            for (int i = entities.size() - 1; i > -1; i--) {
                DataRows e = entities.get(i);
                if (e == null) continue;
                String key = e.getQueryKey();
                // With substring true this is a prefix match. Prefix "ord" removes keys "ord1" and
                // "order" but not "xord".
                if (substring ? key.startsWith(id) : key.equals(id))
                    removeAt(i);
            }
        } catch (Exception e) {
        }
    }

    public void removeTables(String prefix) {
        removeMatching(prefix, true);
    }

    public DataRows createEntity(String name) {
        return addEntity(new DataRows(name));
    }

    public CacheStore removeEntity(DataRows entity) {
        if (entity == null) return this;
        return removeById(entity.getQueryKey());
    }

    public Boolean hasTable(String name) {
        return findLocalEntity(name) != null;
    }

    // the callers' names for the members above
    public DataRows getTable(String id) { return findEntity(id); }

    public DataRows find(String id) { return findEntity(id); }

    public DataRows findTable(String id) { return findEntity(id); }

    public DataRows getRows(String id) { return findEntity(id); }

    public DataRows get(String id) { return findEntity(id); }

    public DataRows getList(String id) { return findEntity(id); }

    public boolean has(String name) { return hasTable(name); }

    public DataRows create(String name) { return createEntity(name); }

    public CacheStore clearTable(String id) { return removeById(id); }

    /** The stored table under the name, or a new empty one stored under it. */
    public DataRows getOrCreateTable(String name) {
        DataRows table = findLocalEntity(name);
        return table != null ? table : createEntity(name);
    }

    public boolean hasData(String name) { return hasTable(name); }

    public DataRows newTable(String name) { return createEntity(name); }

    public DataRows createTable(String name) { return createEntity(name); }

    public DataRows addTable(DataRows table) { return addEntity(table); }

    public CacheStore removeTable(String id) { return removeById(id); }

    public CacheStore remove(String id) { return removeById(id); }


    public final int indexOfId(String key) {
        return entityIds.indexOf(key);
    }

    // the id list is only usable for lookups while it stays in step with the entity list
    public final boolean idsMatchEntities() {
        return entityIds.size() == entities.size();
    }

}
