/*
 * Shows another user's profile page. onCreate reads userId, userName and the portrait url from the
 * intent extras, then injects the views. It sets up the top bar with a send-message button and
 * schedules the cropped portrait load. Last, it requests /api/people/userinfo, whose callback
 * loads a blurred banner into the background image. The three rows open topic, item and friend
 * lists for that user, and the same three fields are saved and restored with the instance state.
 */
package com.pelmelio.sylvanas.account.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.annotation.InjectId;
import com.pelmelio.sylvanas.common.annotation.ParseAnnotationUtils;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpGetTask;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinished;
import com.pelmelio.sylvanas.common.baseclass.BaseActivity;
import com.pelmelio.sylvanas.common.bean.Image;
import com.pelmelio.sylvanas.common.cache.ActivityStack;
import com.pelmelio.sylvanas.common.image.GlobalLayoutListener;
import com.pelmelio.sylvanas.common.utils.ImageUtils;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.StringUtils;
import com.pelmelio.sylvanas.init.helper.TopbarHelper;
import com.pelmelio.sylvanas.item.activity.ItemListActivity;
import com.pelmelio.sylvanas.item.activity.TopicListActivity;
import com.pelmelio.sylvanas.message.activity.PrivateMessageListActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.Map;

public class FriendAccountActivity extends BaseActivity implements WhenAsyncTaskFinished {
    /**
     * Log tag used when the portrait bitmap fails to load.
     */
    private static final String TAG = FriendAccountActivity.class.getSimpleName();
    @InjectId
    ImageView ivBg;
    @InjectId
    ImageView ivPortrait;
    @InjectId
    RelativeLayout rlFriends;
    @InjectId
    RelativeLayout rlGift;
    @InjectId
    RelativeLayout rlIdea;
    @InjectId
    View rlRoot;
    /**
     * Portrait image address; when it is empty, no portrait load is scheduled.
     */
    String url;
    /**
     * Id of the viewed user, sent as user_id in the info query and forwarded to every screen this
     * page opens.
     */
    String userId;
    String userName;
    @InjectId
    TextView tvUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FEATURE_NO_TITLE must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_account_activity);
        // Without extras, this path leaves userId, userName and url unset.
        if (getIntent() != null && getIntent().getExtras() != null) {
            initData(getIntent().getExtras());
        }
        // This must follow initData, because initComp reads userName and url.
        initComp();
        // The query is sent after the views are injected, because its callback reads the size of
        // ivBg.
        queryUserInfo();
        // Registers this activity in the shared activity stack.
        ActivityStack.getInstance().addActivity(this);
    }

    @Override
    public void initComp() {
        // This must run first: it fills the @InjectId view fields that every line below uses.
        ParseAnnotationUtils.autoInjectFieldsId(this);
        // The top bar receives the friend's name, the send-message drawable, and a listener that
        // opens the private message screen with this user's name and id.
        TopbarHelper.init(this, this.rlRoot, this.userName, View.VISIBLE, null, getResources().getDrawable(R.drawable.icon_send_msg_1), View.VISIBLE, new PrivateMsgOnClickListener(this.userName, this.userId));
        this.tvUserName.setText(this.userName);
        Target target = new Target() {
            @Override
            public void onPrepareLoad(Drawable drawable) {
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The downloaded bitmap is cropped with ImageUtils before it is shown as the
                // portrait.
                Bitmap result = ImageUtils.getCroppedBitmap(bitmap);
                FriendAccountActivity.this.ivPortrait.setImageBitmap(result);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Log.e(FriendAccountActivity.TAG, "onBitmapFailed...");
            }
        };
        // Keep a strong reference to the target so Picasso does not lose it
        this.ivPortrait.setTag(target);
        if (!StringUtils.isEmpty(this.url)) {
            ViewTreeObserver vto = this.ivPortrait.getViewTreeObserver();
            // The portrait load is deferred to a global layout callback, which is handed the view,
            // url, activity and target.
            vto.addOnGlobalLayoutListener(new GlobalLayoutListener(this.ivPortrait, this.url, this, target, null));
        }
        // The codes "1", "3" and "4" pick the screen in DirectButtonClickListener's switch: the
        // topic list, item list and friend list.
        this.rlIdea.setOnClickListener(new DirectButtonClickListener("1"));
        this.rlGift.setOnClickListener(new DirectButtonClickListener("3"));
        this.rlFriends.setOnClickListener(new DirectButtonClickListener("4"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The fields are written before super is called, so they go into the bundle the system
        // keeps.
        saveData(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The fields are read back after super has restored the view state.
        restoreData(savedInstanceState);
    }

    @Override
    public void initData(Bundle bundle) {
        this.userId = NullUtils.null2String(bundle.getString("userId"));
        this.userName = NullUtils.null2String(bundle.getString("userName"));
        this.url = NullUtils.null2String(bundle.getString("url"));
    }

    @Override
    public void restoreData(Bundle bundle) {
        this.userId = NullUtils.null2String(bundle.getString("userId"));
        this.userName = NullUtils.null2String(bundle.getString("userName"));
        this.url = NullUtils.null2String(bundle.getString("url"));
    }

    @Override
    public Bundle saveData(Bundle bundle) {
        bundle.putString("userId", this.userId);
        bundle.putString("userName", this.userName);
        bundle.putString("url", this.url);
        return bundle;
    }

    @Override
    public void whenAsyncTaskFinished(Map resMap, String url) {
        // The response code is normalized with doubleStrToIntStr before it is compared with "0".
        String resCode = NullUtils.doubleStrToIntStr(resMap.get("code"));
        // The url check picks out the user info reply; a non-zero code or missing data leaves the
        // background unchanged.
        if (url.equals("/api/people/userinfo") && resCode.equals("0") && resMap.get("data") != null) {
            String imgUrl = NullUtils.null2String(((Map) resMap.get("data")).get("banner"));
            // An empty banner address skips the background load.
            if (!imgUrl.equals("")) {
                Image img = new Image();
                // The crop size is the current pixel size of ivBg; before layout, getWidth and
                // getHeight return 0.
                img.setCropWidth(NullUtils.null2String(this.ivBg.getWidth()));
                img.setCropHeight(NullUtils.null2String(this.ivBg.getHeight()));
                // The blurred image address is built from the banner url, ivBg's width and height,
                // and the Image crop settings, then loaded by Picasso.
                String blurImgUrl = ImageUtils.getBlurImgUrl(imgUrl, this.ivBg.getWidth(), this.ivBg.getHeight(), img);
                Picasso.with(this).load(blurImgUrl).into(this.ivBg);
            }
        }
    }

    private void queryUserInfo() {
        Map requestMap = new HashMap<>();
        requestMap.put("user_id", this.userId);
        // The task gets this activity both as its context and as the WhenAsyncTaskFinished
        // callback for the reply.
        new CommonAsyncHttpGetTask(requestMap, this, "/api/people/userinfo", this).execute();
    }

    /**
     * Captures the name and id when it is created, so later changes to the activity fields do not
     * reach it.
     */
    private class PrivateMsgOnClickListener implements View.OnClickListener {
        String otherId;
        String userName;

        private PrivateMsgOnClickListener(String userName, String otherId) {
            this.userName = userName;
            this.otherId = otherId;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(FriendAccountActivity.this, PrivateMessageListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("friendName", this.userName);
            bundle.putString("otherId", this.otherId);
            intent.putExtras(bundle);
            // Starts the message list for a result with request code 1003, passing friendName and
            // otherId.
            FriendAccountActivity.this.startActivityForResult(intent, 1003);
        }
    }

    /**
     * Opens a list screen for the viewed user, chosen by a destination code.
     */
    private class DirectButtonClickListener implements View.OnClickListener {
        private String destination;

        private DirectButtonClickListener(String destination) {
            this.destination = destination;
        }

        @Override
        public void onClick(View v) {
            // One bundle, holding userId, serves every branch.
            Bundle bundle = new Bundle();
            // For example, rlGift was given "3", so a tap opens ItemListActivity with userId; any
            // code without a case does nothing.
            switch (this.destination) {
                case "1":
                    Intent intent1 = new Intent(FriendAccountActivity.this, TopicListActivity.class);
                    bundle.putString("userId", FriendAccountActivity.this.userId);
                    intent1.putExtras(bundle);
                    FriendAccountActivity.this.startActivity(intent1);
                    return;
                case "3":
                    Intent intent3 = new Intent(FriendAccountActivity.this, ItemListActivity.class);
                    bundle.putString("userId", FriendAccountActivity.this.userId);
                    intent3.putExtras(bundle);
                    FriendAccountActivity.this.startActivity(intent3);
                    return;
                case "4":
                    Intent intent4 = new Intent(FriendAccountActivity.this, FriendListActivity.class);
                    bundle.putString("userId", FriendAccountActivity.this.userId);
                    intent4.putExtras(bundle);
                    FriendAccountActivity.this.startActivity(intent4);
                    return;
                default:
                    return;
            }
        }
    }
}
