/*
 * Shows one topic as flippable pages and, in immersive mode, opens and closes with a zoom between
 * a launching thumbnail and the full-size image. onCreate reads the intent extras, binds the
 * views, then either measures the image at its first pre-draw and runs the enter animation, or
 * fetches the topic straight away. The topic is fetched only after the zoom ends, and
 * whenAsyncTaskFinished turns the reply into the flip view's pages and the share data. The scale
 * and offset fields measured on entry are reused by the exit animation. The up button, the back
 * key and an over-flip on the first page all leave through goBack, which plays the reverse zoom
 * before finishing unless notImmersion is set.
 */
package com.pelmelio.sylvanas.item.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.annotation.InjectId;
import com.pelmelio.sylvanas.common.annotation.ParseAnnotationUtils;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpGetTask;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinished;
import com.pelmelio.sylvanas.common.baseclass.BaseActivity;
import com.pelmelio.sylvanas.common.ui.ShadowLayout;
import com.pelmelio.sylvanas.common.uiloader.ProgressDialogLoader;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.common.utils.StringUtils;
import com.pelmelio.sylvanas.item.adapter.TopicImmersionItemListAdatper;
import com.pelmelio.sylvanas.item.cache.PictureData;
import com.pelmelio.sylvanas.item.helper.SocialSharingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.flipview.FlipView;
import se.emilsjolander.flipview.OverFlipMode;

public class TopicImmersionDetailsActivity extends BaseActivity implements WhenAsyncTaskFinished {
    private static final String TAG = TopicImmersionDetailsActivity.class.getSimpleName();
    /**
     * Prefix of the intent extra keys read in initActivityAnimation: ".top", ".left", ".width",
     * ".height" and ".orientation".
     */
    private static final String PACKAGE_NAME = "com.pelmelio.sylvanas";
    private static final TimeInterpolator sDecelerator = new DecelerateInterpolator();
    private static final TimeInterpolator sAccelerator = new AccelerateInterpolator();
    /**
     * Milliseconds for the zoom, background and shadow animations; the flip view and top bar fades
     * use 250 instead.
     */
    private static final int ANIM_DURATION = 500;
    /**
     * When true, no zoom plays, back finishes at once and finish keeps the default window
     * transition; read from the extras and from saved state.
     */
    boolean notImmersion;

    @InjectId
    FlipView fvTopic;
    @InjectId
    ImageView ivUp;
    @InjectId
    ImageView ivShare;
    @InjectId
    TextView tvTitle;
    @InjectId
    RelativeLayout rlTop;
    @InjectId
    RelativeLayout rlNotice;
    /**
     * The shared thumbnail also shown full size in mImageView; setSaturation filters it, so it
     * must be set first.
     */
    private BitmapDrawable mBitmapDrawable;
    String topicId;
    String title;
    /**
     * Reused by every setSaturation call; each call builds a new filter from it.
     */
    private ColorMatrix colorizerMatrix = new ColorMatrix();
    private ImageView mImageView;
    private FrameLayout mTopLevelLayout;
    private ShadowLayout mShadowLayout;
    /**
     * Thumbnail size divided by full view size, measured at pre-draw; e.g. a 200 px thumbnail over
     * an 800 px view gives 0.25. The enter animation starts at this scale and the exit animation
     * returns to it.
     */
    float mWidthScale, mHeightScale;
    /**
     * Thumbnail position minus the image's on-screen position; e.g. thumbnail left 40 with the
     * view at 0 gives a 40 px start translation.
     */
    int mLeftDelta;
    int mTopDelta;
    /**
     * Used to post work from animator callbacks so it runs on a later pass of the looper.
     */
    private Handler handler = new Handler();
    ColorDrawable mBackground;
    /**
     * Orientation the launching screen was in; runExitAnimation compares it with the current one.
     */
    private int mOriginalOrientation;

    SocialSharingHelper socialSharingHelper = new SocialSharingHelper();

    @Override
    public void initComp() {
        // Fills the @InjectId fields, which must happen before the listeners and text below touch
        // them.
        ParseAnnotationUtils.autoInjectFieldsId(this);
        mImageView = (ImageView) findViewById(R.id.ivBg);
        mTopLevelLayout = (FrameLayout) findViewById(R.id.topLevelLayout);
        mShadowLayout = (ShadowLayout) findViewById(R.id.shadowLayout);

        ivUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();

            }
        });
        // Title from the intent extras; it is replaced once the topic reply arrives.
        tvTitle.setText(title);
        // Show the usage notice only the first time
        String firstImmersion = SharedPreferencesUtils.getCachePreferences(this, "FIRST_TOPIC_IMMERSION");
        // Any stored value other than "n" shows the notice and stores "n", so later opens hide it.
        if (NullUtils.null2String(firstImmersion).equals("n")) {
            rlNotice.setVisibility(View.GONE);
        } else {
            rlNotice.setVisibility(View.VISIBLE);
            SharedPreferencesUtils.setCachePreferences(this, "FIRST_TOPIC_IMMERSION", "n");
        }
        rlNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlNotice.setVisibility(View.GONE);
            }
        });
    }

    private void initActivityAnimation(Bundle savedInstanceState) {
        // Without extras nothing further happens here: no image, no animation and no topic fetch.
        if (getIntent() != null && getIntent().getExtras() != null) {
            final Bundle bundle = getIntent().getExtras();
            final int thumbnailTop = bundle.getInt(PACKAGE_NAME + ".top");
            final int thumbnailLeft = bundle.getInt(PACKAGE_NAME + ".left");
            final int thumbnailWidth =
                    bundle.getInt(PACKAGE_NAME + ".width");
            final int thumbnailHeight =
                    bundle.getInt(PACKAGE_NAME + ".height");
            mOriginalOrientation = bundle.getInt(PACKAGE_NAME + ".orientation");
            mBitmapDrawable = (BitmapDrawable) PictureData.thumbnail;
            mImageView.setImageDrawable(mBitmapDrawable);
            // Black backdrop whose alpha goes from 0 to 255 on entry and back to 0 on exit.
            mBackground = new ColorDrawable(Color.BLACK);
            mTopLevelLayout.setBackgroundDrawable(mBackground);
            // The zoom-in only plays on a fresh start in immersive mode. After a rotation or
            // restore, the image just appears at full size and the topic is asked for at once.
            if (savedInstanceState == null && !notImmersion) {
                // Sizes and screen positions are only known once layout has run, so measuring
                // waits for the first pre-draw.
                ViewTreeObserver observer = mImageView.getViewTreeObserver();
                observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removing the listener first makes the measuring and the enter animation
                        // happen once.
                        mImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Figure out where the thumbnail and full size versions are, relative
                        // to the screen and each other
                        int[] screenLocation = new int[2];
                        mImageView.getLocationOnScreen(screenLocation);
                        mLeftDelta = thumbnailLeft - screenLocation[0];
                        mTopDelta = thumbnailTop - screenLocation[1];
                        // Scale factors to make the large version the same size as the thumbnail

                        mWidthScale = (float) thumbnailWidth / mImageView.getWidth();
                        mHeightScale = (float) thumbnailHeight / mImageView.getHeight();
                        runEnterAnimation();
                        // Returning true lets this frame draw, with the scale and translation
                        // already set by runEnterAnimation.
                        return true;
                    }
                });
            } else {
                queryIdeaInfo();
            }
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Called with the intent extras, not a saved state; onCreate calls it only when extras
        // exist, otherwise title and topicId stay null.
        title = NullUtils.null2String(savedInstanceState.getString("topicName"));
        topicId = NullUtils.null2String(savedInstanceState.getString("topicId"));
        notImmersion = savedInstanceState.getBoolean("notImmersion");
    }

    @Override
    public void restoreData(Bundle outState) {
        // Runs from onRestoreInstanceState after onCreate, so saved values overwrite the ones read
        // from the intent.
        title = NullUtils.null2String(outState.getString("topicName"));
        topicId = NullUtils.null2String(outState.getString("topicId"));
        notImmersion = outState.getBoolean("notImmersion");
    }

    @Override
    public Bundle saveData(Bundle outState) {
        // Uses the same keys that initData and restoreData read, so either bundle can be parsed
        // the same way.
        outState.putString("topicName", title);
        outState.putString("topicId", topicId);
        outState.putBoolean("notImmersion", notImmersion);
        return outState;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_idea_detail_immersion);
        if (getIntent() != null && getIntent().getExtras() != null) {
            initData(getIntent().getExtras());
        }
        initComp();
        // Must follow initComp, which looks up mImageView and the other views used here.
        initActivityAnimation(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Fields are restored before the superclass restores the view state.
        restoreData(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // saveData fills outState before the superclass stores it.
        super.onSaveInstanceState(saveData(outState));
    }

    /**
     * Runs when the zoom-in ends: dims the top bar to 0.6 alpha over 250 ms and starts the topic
     * fetch with its progress dialog.
     */
    private void runEnterAnimationAfterBackground() {

        handler.post(new Runnable() {
            public void run() {
                rlTop.animate()
                        .setDuration(250)
                        .alpha(0.6f)
                        .setInterpolator(sDecelerator);
                queryIdeaInfo();
            }
        });

    }

    /**
     * Places the image over the thumbnail and animates it back to identity scale and zero
     * translation. Pivot 0,0 makes scaling grow from the top-left corner, the same point the
     * deltas were measured from.
     */
    public void runEnterAnimation() {
        mImageView.setPivotX(0);
        mImageView.setPivotY(0);
        mImageView.setScaleX(mWidthScale);
        mImageView.setScaleY(mHeightScale);
        mImageView.setTranslationX(mLeftDelta);
        mImageView.setTranslationY(mTopDelta);
        ViewPropertyAnimator viewPropertyAnimator = mImageView.animate()
                .setDuration(ANIM_DURATION)
                .scaleX(1).scaleY(1)
                .translationX(0).translationY(0)
                .setInterpolator(sDecelerator);
        // Only the end callback matters: it chains the top bar dimming and the fetch.
        viewPropertyAnimator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                runEnterAnimationAfterBackground();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        // Background alpha and shadow depth animate in parallel with the zoom over the same
        // duration; ObjectAnimator reaches them through their setAlpha and setShadowDepth setters.
        ObjectAnimator bgAnim = ObjectAnimator.ofInt(mBackground, "alpha", 0, 255);
        bgAnim.setDuration(ANIM_DURATION);
        bgAnim.start();
        ObjectAnimator shadowAnim = ObjectAnimator.ofFloat(mShadowLayout, "shadowDepth", 0, 1);
        shadowAnim.setDuration(ANIM_DURATION);
        shadowAnim.start();
    }

    /**
     * Fades the flip view and top bar out over 250 ms, then reverses the zoom, then posts
     * endAction. Only the top bar fade has a listener, so it alone drives the next step.
     */
    public void runExitAnimation(final Runnable endAction) {
        // If the orientation changed, the stored thumbnail position came from the other layout, so
        // the image instead shrinks around its centre with no translation and fades out.
        final boolean fadeImage = getResources().getConfiguration().orientation != mOriginalOrientation;
        if (fadeImage) {
            mImageView.setPivotX(mImageView.getWidth() / 2);
            mImageView.setPivotY(mImageView.getHeight() / 2);
            mLeftDelta = 0;
            mTopDelta = 0;
        }
        fvTopic.animate()
                .setDuration(250)
                .alpha(0)
                .setInterpolator(sDecelerator);
        ViewPropertyAnimator viewPropertyAnimator = rlTop.animate()
                .setDuration(250)
                .alpha(0)
                .setInterpolator(sDecelerator);
        viewPropertyAnimator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The reverse zoom is posted rather than started inside the fade's end callback.
                handler.post(new Runnable() {
                    public void run() {
                        ViewPropertyAnimator viewPropertyAnimator = mImageView.animate()
                                .setDuration(ANIM_DURATION)
                                .scaleX(mWidthScale).scaleY(mHeightScale)
                                .translationX(mLeftDelta).translationY(mTopDelta);
                        viewPropertyAnimator.setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // endAction (finish from goBack) is posted, so it runs after this
                                // callback returns.
                                handler.post(endAction);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        });
                        if (fadeImage) {
                            // Goes to the same ViewPropertyAnimator as the shrink, so the fade
                            // uses its 500 ms duration.
                            mImageView.animate().alpha(0);
                        }
                        // A single value animates from the backdrop's current alpha down to 0.
                        ObjectAnimator bgAnim = ObjectAnimator.ofInt(mBackground, "alpha", 0);
                        bgAnim.setDuration(ANIM_DURATION);
                        bgAnim.start();
                        // Shadow depth goes from 1 back to 0, the reverse of the entry.
                        ObjectAnimator shadowAnim = ObjectAnimator.ofFloat(mShadowLayout, "shadowDepth", 1, 0);
                        shadowAnim.setDuration(ANIM_DURATION);
                        shadowAnim.start();
                    }
                });

            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });


    }

    /**
     * Set on the first over-flip at page 0, so repeated over-flip events call goBack only once.
     */
    boolean returning;

    @Override
    public void onBackPressed() {
        if (notImmersion) {
            super.onBackPressed();
        } else
            goBack();
    }

    /**
     * Shared exit path for the up button, the back key and the over-flip on the first page.
     */
    private void goBack() {
        if (notImmersion) {
            finish();
        } else
            runExitAnimation(new Runnable() {
                public void run() {
                    finish();
                }
            });
    }

    /**
     * Saturation 0 gives grayscale and 1 the original colours; needs mBitmapDrawable, which is set
     * only when the intent had extras.
     */
    public void setSaturation(float saturation) {
        colorizerMatrix.setSaturation(saturation);
        ColorMatrixColorFilter colorizerFilter = new ColorMatrixColorFilter(colorizerMatrix);
        mBitmapDrawable.setColorFilter(colorizerFilter);
    }

    @Override
    public void finish() {
        super.finish();
        // In immersive mode the zoom already played, so the window transition is set to none.
        if (!notImmersion)
            overridePendingTransition(0, 0);
    }

    @Override
    public void whenAsyncTaskFinished(Map resMap, String httpGetTaskUrl) {
        String errno = NullUtils.doubleStrToIntStr(resMap.get("code"));
        if (httpGetTaskUrl.equals("/api/topic/info")) {
            // A page set is built only when the code is "0" and data is present and not empty;
            // otherwise the screen keeps its current content.
            if (errno.equals("0") && resMap.get("data") != null && !NullUtils.null2String(resMap.get("data")).equals("")) {
                Map map = (Map) resMap.get("data");

                String type = NullUtils.doubleStrToIntStr(map.get("type"));
                String intro = StringUtils.nullStrToEmpty(map.get("intro"));
                String banner = StringUtils.nullStrToEmpty(map.get("banner"));
                String title = StringUtils.nullStrToEmpty(map.get("title"));

                // dataList becomes the topic header followed by every content entry; itemList
                // holds only the "item" entries.
                List dataList = new ArrayList<Map>();
                List itemList = new ArrayList<Map>();
                if (map.get("content") != null) {
                    List topicContentList = (List) map.get("content");
                    for (int i = 0; i < topicContentList.size(); i++) {
                        Map contentMap = (Map) topicContentList.get(i);
                        String contentType = NullUtils.null2String(contentMap.get("type"));
                        if (contentType.equals("item"))
                            itemList.add(contentMap);
                        // For topic types other than "4", each entry gets a template: img 6, text
                        // 5, item 1; e.g. a text entry in a type "2" topic gets 5. Type "4"
                        // entries keep what the server sent.
                        if (contentType.equals("img") && !type.equals("4")) {
                            contentMap.put("template_id", 6);
                        } else if (contentType.equals("text") && !type.equals("4")) {
                            contentMap.put("template_id", 5);
                        } else if (contentType.equals("item") && !type.equals("4")) {
                            contentMap.put("template_id", 1);
                        }
                    }
                    // Both lists hold the same map objects, so the template_id values added above
                    // show up in itemList too.
                    dataList.addAll(topicContentList);
                }

                // The local title shadows the field here; the field gets the server's title.
                this.title = title;
                tvTitle.setText(title);
                // Removing the content list before inserting the header keeps page 0 as the topic
                // header alone.
                map.remove("content");
                dataList.add(0, map);
                fvTopic.setAdapter(new TopicImmersionItemListAdatper(dataList, itemList, this, NullUtils.doubleStrToIntStr(map.get("id"))));
                fvTopic.animate()
                        .setDuration(250)
                        .alpha(1)
                        .setInterpolator(sDecelerator);
                fvTopic.setOnOverFlipListener(new FlipView.OnOverFlipListener() {

                    @Override
                    public void onOverFlip(FlipView v, OverFlipMode mode,
                                           boolean overFlippingPrevious, float overFlipDistance,
                                           float flipDistancePerPage) {
                        int currentPage = v.getCurrentPage();
                        // Fires on any over-flip while on page 0, whichever direction is being
                        // over-flipped.
                        if (currentPage == 0 && !returning) {
                            goBack();
                            returning = true;
                        }
                    }
                });
                // The share link is built from the topicId given in the intent.
                String url = "http://www.topics.example/topic/" + topicId;
                String toShareTitle = String.format(getResources().getString(R.string.share_topic_to_wechat_title), title);
                // The content format string gets title, intro and url as its arguments, in that
                // order.
                String toShareContent = String.format(getResources().getString(R.string.share_topic_to_wechat_content), title, intro, url);
                socialSharingHelper.setShareInfo(toShareContent, toShareTitle, banner, url, this);
                // ToShareOnclickListener is an inner class, so it is created through the helper
                // instance that holds the share info set above.
                SocialSharingHelper.ToShareOnclickListener toShareOnclickListener = socialSharingHelper.new ToShareOnclickListener(this);
                ivShare.setOnClickListener(toShareOnclickListener);

            }
        }
        ProgressDialogLoader.stopProgressDialog();
    }

    /**
     * Shows the progress dialog, then starts the GET with topic_id; the reply comes back to
     * whenAsyncTaskFinished with "/api/topic/info" as its path.
     */
    public void queryIdeaInfo() {
        Map requestMap = new HashMap();
        requestMap.put("topic_id", topicId);
        ProgressDialogLoader.showDefaultProgressDialog(this);
        CommonAsyncHttpGetTask commonAsyncHttpGetTask = new CommonAsyncHttpGetTask(
                requestMap, this, "/api/topic/info", this);
        commonAsyncHttpGetTask.execute();
    }

}
