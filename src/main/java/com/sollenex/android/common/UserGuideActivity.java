/*
 * Runs a three-step guide inside one activity: choosing a topic of interest, then suggested
 * follows, then a hint screen, all in the single container ll_content. onCreate builds the three
 * fragments and their listeners before showing the first step. Each show method adds its fragment
 * on first use and after that only hides or shows fragments, so the fragments are never replaced.
 * Choosing a topic moves to the suggested-follows step and, when following, sends a follow request
 * whose result is passed to that fragment.
 */
package com.sollenex.android.common;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.temp.AppBaseActivity;

public class UserGuideActivity extends AppBaseActivity {

    /**
     * Created once in initCustomTitle and reused; isAdded() on each decides whether a show method
     * adds it or only changes visibility.
     */
    private InterestedTopicFragment interestedTopicFragment;
    private SuggestedFollowsFragment suggestedFollowsFragment;
    private HintFragment hintFragment;
    private FragmentManager fragmentManager;
    /**
     * Hidden once the hint step is reached and not shown again by this class.
     */
    private LinearLayout backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.INSTANCE.debug("onCreate");
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.activity_user_guide);
        backLayout = (LinearLayout) findViewById(R.id.ll_back);

        // Must run before showInterestedTopicFragment, because that method hides
        // suggestedFollowsFragment, which is still null until initCustomTitle creates it.
        initCustomTitle();
        showInterestedTopicFragment();

    }


    /**
     * Ignores both requested animation ids and always uses push_right_in with default_fade_out,
     * for every caller of this method.
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(R.anim.push_right_in, R.anim.default_fade_out);
    }

    /**
     * Creates the guide fragments and wires up their listeners.
     */
    private void initCustomTitle() {
        interestedTopicFragment = new InterestedTopicFragment();
        InterestedTopicFragment.InterestedTopicListener interestedTopicListener = new InterestedTopicFragment.InterestedTopicListener() {
            @Override
            public void onTopicSelected(String topicID, boolean isFollow) {
                // The switch to step two happens for any selection, whether or not the topic is
                // followed, and before the follow request is sent.
                showSuggestedFollowsFragment();
                if (isFollow) {
                    ApiManager.peekInstance();
                    ApiManager.getHttpClient().followTopic(topicID, createFollowCallback());
                }
            }
        };
        interestedTopicFragment.setInterestedTopicListener(interestedTopicListener);

        SuggestedFollowsFragment.StepListener stepListener = new SuggestedFollowsFragment.StepListener() {
            @Override
            public void onComplete(boolean isHeadNodeClick) {
                // A false flag is ignored; only a head-node click advances to the hint step.
                if (isHeadNodeClick) {
                    backLayout.setVisibility(View.GONE);
                    showHintFragment();
                }
            }

            @Override
            public void onPrevious(boolean isBackNodeClick) {
                // As with onComplete, only a true flag returns to the topic step.
                if (isBackNodeClick) {
                    showInterestedTopicFragment();
                }
            }
        };
        suggestedFollowsFragment = new SuggestedFollowsFragment();
        suggestedFollowsFragment.setStepListener(stepListener);
        hintFragment = new HintFragment();
    }

    /**
     * Each follow request gets its own callback. handleResult receives true only for a successful
     * response, false with the exception on error, and false with no exception for an
     * unsuccessful response.
     */
    private ClientCallback<ApiResult> createFollowCallback() {
        ClientCallback<ApiResult> callback = new ClientCallback<ApiResult>(UserGuideActivity.this) {
            @Override
            public void onError(SNBFClientException exception) {
                suggestedFollowsFragment.handleResult(false, exception);
            }

            @Override
            public void onResponse(ApiResult response) {
                if (response.isSuccess()) {
                    Logger.INSTANCE.debug("onResponse success");
                    suggestedFollowsFragment.handleResult(true, null);
                } else {
                    Logger.INSTANCE.debug("onResponse error");
                    suggestedFollowsFragment.handleResult(false, null);
                }
            }
        };
        return callback;
    }

    private void showInterestedTopicFragment() {
        // When isAlive() returns false, no transaction is built and the call does nothing.
        if(isAlive()) {
            Logger.INSTANCE.log("showInterestedTopicFragment");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The first call adds the fragment under its tag; later calls, such as returning from
            // step two through onPrevious, only toggle visibility, so the fragment keeps its
            // state.
            if (!interestedTopicFragment.isAdded()) {
                transaction.add(R.id.ll_content, interestedTopicFragment, Tag.InterestedTopic.tag)
                        .hide(suggestedFollowsFragment)
                        .show(interestedTopicFragment).commit();
            } else {
                transaction.hide(suggestedFollowsFragment).show(interestedTopicFragment)
                        .commit();
            }
        }
    }

    private void showSuggestedFollowsFragment() {
        if(isAlive()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The four ids are the enter, exit, pop-enter and pop-exit animations, in that order.
            transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out,
                    R.anim.push_left_in, R.anim.push_right_out);
            if (!suggestedFollowsFragment.isAdded()) {
                transaction.add(R.id.ll_content, suggestedFollowsFragment, Tag.SuggestedFollows.tag)
                        .hide(interestedTopicFragment)
                        .show(suggestedFollowsFragment).commit();
            } else {
                // Within one transaction the fragment is hidden and then shown, so it ends up
                // visible while the topic fragment is hidden.
                transaction.hide(interestedTopicFragment)
                        .hide(suggestedFollowsFragment).show(suggestedFollowsFragment)
                        .commit();
            }
        }
    }

    private void showHintFragment() {
        if(isAlive()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The two-argument form sets only the enter and exit animations for the hint step.
            transaction.setCustomAnimations(R.anim.push_right_in, R.anim.default_fade_out);
            if (!hintFragment.isAdded()) {
                // Both earlier steps are hidden so that only the hint fragment is visible in the
                // container.
                transaction.add(R.id.ll_content, hintFragment, Tag.Hint.tag)
                        .hide(interestedTopicFragment)
                        .hide(suggestedFollowsFragment).show(hintFragment).commit();
            } else {
                transaction.hide(interestedTopicFragment)
                        .hide(suggestedFollowsFragment).show(hintFragment).commit();
            }
        }
    }

    /**
     * Supplies the tag string that each fragment is added under, one constant per step.
     */
    private enum Tag {
        InterestedTopic("InterestedTopic"),
        SuggestedFollows("SuggestedFollows"),
        Hint("Hint");

        String tag;

        Tag(String s) {
            tag = s;
        }
    }

    @Override
    protected boolean supportsSwipeBack() {
        // Returning false reports swipe-back as unsupported for this activity.
        return false;
    }
}
