/*
 * Groups the contracts for a list of groups: GroupListener receives refresh calls and loaded,
 * added, updated or removed group info, while GroupView adds nothing beyond Presenter.
 */
package com.sollenex.android.common.group;

import com.sollenex.android.base.Presenter;
import com.sollenex.android.common.model.BaseGroupInfo;

import java.util.List;

public interface GroupContract {

    interface GroupListener {

        void onRefresh();

        void onGroupsLoaded(List<BaseGroupInfo> groups);
        void onGroupAdded(BaseGroupInfo group);
        void onGroupUpdated(BaseGroupInfo group);
        void onGroupRemoved(BaseGroupInfo group);
    }

    interface GroupView extends Presenter {

    }

}
