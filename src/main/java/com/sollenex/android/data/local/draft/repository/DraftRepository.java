/*
 * Passes draft counts and saves straight through to one DraftManager, reached through a single
 * shared instance that getInstance creates on its first call.
 */
package com.sollenex.android.data.local.draft.repository;

import com.sollenex.android.community.model.Draft;
import com.sollenex.android.data.local.db.draft.DraftManager;

/**
 * The drafts as the editor's screens see them; kept in the draft box's table.
 */
public class DraftRepository {

    private static DraftRepository instance;

    private final DraftManager store;

    /**
     * Package-private, so code in this package can build a repository over any DraftManager, while
     * getInstance always uses DraftManager.getInstance().
     */
    DraftRepository(DraftManager store) {
        this.store = store;
    }

    /**
     * Synchronized so that two first calls on different threads cannot create two instances; every
     * later call returns the same one.
     */
    public static synchronized DraftRepository getInstance() {
        if (instance == null) {
            instance = new DraftRepository(DraftManager.getInstance());
        }
        return instance;
    }

    public long getDraftCount() {
        return store.getDraftCount();
    }

    public long saveDraft(Draft draft) {
        return store.saveDraft(draft);
    }
}
