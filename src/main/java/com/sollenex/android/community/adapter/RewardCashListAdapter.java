/*
 * Binds RewardCash entries into list rows that show an avatar, a name, an HTML-parsed description,
 * a money amount and verification icons. Each row keeps a RewardCashViewHolder in its tag. The
 * holder is created once per inflated row and reused on later calls, and bindData rewrites every
 * field for the current item.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ImageUtil;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.community.model.RewardCash;

import java.util.Locale;

public class RewardCashListAdapter extends BaseGroupAdapter<RewardCash> {

    Context context;

    public RewardCashListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RewardCashViewHolder holder = null;
        // Only a newly inflated row gets a holder. A recycled convertView already carries one, and
        // the line below reads it back from the tag in both cases.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cmy_list_item_raward_cash, parent, false);
            holder = new RewardCashViewHolder().initViews(convertView);
            convertView.setTag(holder);
        }
        RewardCash rewardCash = getItems().get(position);
        holder = (RewardCashViewHolder) convertView.getTag();
        holder.bindData(rewardCash);
        return convertView;
    }

    class RewardCashViewHolder {
        NetImageView userImage;
        TextView userName;
        TextView description;
        TextView cash;
        UserVerifiedIconsView verifiedIcons;

        public RewardCashViewHolder initViews(View view) {

            userImage = (NetImageView) view.findViewById(R.id.reward_user_image);
            userName = (TextView) view.findViewById(R.id.reward_user_name);
            description = (TextView) view.findViewById(R.id.reward_user_description);
            cash = (TextView) view.findViewById(R.id.reward_user_cash);
            verifiedIcons = (UserVerifiedIconsView) view.findViewById(R.id.vImage);
            return this;
        }

        public void bindData(RewardCash rewardCash) {
            ImageUtil.loadImage(userImage, rewardCash.getLargeImageUrl());
            userName.setText(rewardCash.getName());
            // SNBHtmlUtil needs a Context, which is why the adapter keeps one in a field.
            description.setText(SNBHtmlUtil.parseHtml(rewardCash.getDescription(), context));
            // amount is in cents
            cash.setText(String.format(Locale.CHINA, "￥%.2f", rewardCash.getAmount() / 100f));
            verifiedIcons.setVerifiedFlags(rewardCash.getVerifiedFlags());
        }
    }

}
