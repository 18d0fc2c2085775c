/*
 * Drives a paged topic view: position 0 is the topic intro, each later row of dataList is one page
 * drawn by a template picked from its template_id, and one extra position after the data is a
 * closing page with a related-item grid and like and comment buttons. getView asks getItemViewType
 * for the template number and hands the row's map to the matching load method. Each load method
 * inflates or reuses a layout, fills text, sets a page footer and starts an image load whose
 * Target sizes the ImageView from parentWidth. Product taps go through ItemClickListener to the
 * item detail screen, and the grid on the closing page is backed by the inner GvItemsDataAdapter
 * over itemList.
 */
package com.pelmelio.sylvanas.item.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinished;
import com.pelmelio.sylvanas.common.utils.DensityUtils;
import com.pelmelio.sylvanas.common.utils.ImageUtils;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.item.Listener.LlCommentBnOnclickListener;
import com.pelmelio.sylvanas.item.Listener.ToggleRelationOnclickListener;
import com.pelmelio.sylvanas.item.activity.ItemDetailActivity_;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicImmersionItemListAdatper extends BaseAdapter {
    
    /**
     * Array from DensityUtils.getScreenWHpx, read once in the constructor; only its first element
     * is used.
     */
    int[] screenWHpx;
    /**
     * Image width in pixels shared by every template: the first screen value minus 80, so 1080
     * gives 1000. Each Target derives its height from this, and the grid derives its cell size
     * from it.
     */
    int parentWidth;
    Context context;
    /**
     * Rows as Maps. Index 0 holds the intro fields and later indices hold pages with template_id
     * and value. Its size also sets the footer total and the position of the closing page.
     */
    List dataList = null;
    /**
     * Related items for the closing page; each entry is a Map whose value holds title, price, id
     * and img. When null or empty, no grid adapter is set.
     */
    List itemList = null;
    /**
     * Grid adapter created the last time the closing page was bound. The More button reads this
     * field when tapped, so it acts on the most recently created adapter.
     */
    GvItemsDataAdapter itemsDataAdapter;
    String topicId;
    
    /**
     * The context must be an Activity, because it is cast to Activity here and in the closing
     * page's listeners. It is also used to inflate layouts and to start the detail screen.
     */
    public TopicImmersionItemListAdatper(List dataList, List itemList, Context context, String topicId){
        this.dataList = dataList;
        this.itemList = itemList;
        this.context = context;
        this.topicId = topicId;

        screenWHpx = DensityUtils.getScreenWHpx((Activity) context);
        parentWidth = screenWHpx[0] - 80;
    }

    /**
     * Maps a position to a template number. With 5 rows, position 0 gives 0, positions 1 to 4 give
     * their own template_id, and position 5, the closing page, gives 10.
     */
    @Override
    public int getItemViewType(int position) {
        int templateId = 0;
        if(position == 0){
            templateId = 0;
        }else if(position == dataList.size()){
            //尾页
            templateId = 10;
        }else{
            // template_id goes through doubleStrToIntStr and then null2Zero. A middle row whose
            // result is 0 or 10 is drawn by loadIndex or loadTemplate10, and any result outside 0
            // to 10 reaches the default branch of getView, which returns convertView untouched.
            String mTemplateId = NullUtils.doubleStrToIntStr(((Map)dataList.get(position)).get("template_id"));
            templateId = NullUtils.null2Zero(mTemplateId);
        }
        return templateId;
    }

    /**
     * The list keeps a separate pool of recycled views for each type, so this count must exceed
     * every value getItemViewType returns; types 0 through 10 give 11.
     */
    @Override
    public int getViewTypeCount() {
        return 11;
    }

    @Override
    public int getCount() {
        // One extra position past the data holds the closing page, so 5 rows give 6 positions.
        return dataList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row's map; callers that need the data must index
        // dataList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map map = null;
        // The closing position equals dataList.size(), so it gets no map. Only loadTemplate10,
        // which takes no map, is reached with that position.
        if(position < dataList.size()){
            map = (Map)dataList.get(position);
        }
        int itemViewType = getItemViewType(position);
        
        // The list picks convertView from the pool of the same type, so each load method receives
        // either null or a view it inflated itself earlier.
        switch (itemViewType) {
            case 0:
                convertView = loadIndex(convertView, map);
                break;
                
            case 1:
                convertView = loadTemplate1(convertView, map, position);
                break;
                
            case 2:
                convertView = loadTemplate2(convertView, map, position);
                break;
                
            case 3:
                convertView = loadTemplate3(convertView, map, position);
                break;
                
            case 4:
                convertView = loadTemplate4(convertView, map, position);
                break;
                
            case 5:
                convertView = loadTemplate5(convertView, map, position);
                break;
                
            case 6:
                convertView = loadTemplate6(convertView, map, position);
                break;
                
            case 7:
                convertView = loadTemplate7(convertView, map, position);
                break;
                
            case 8:
                convertView = loadTemplate8(convertView, map, position);
                break;
                
            case 9:
                convertView = loadTemplate9(convertView, map, position);
                break;
                
            case 10:
                convertView = loadTemplate10(convertView, position);
                break;
                
            default:
                break;
        }
        
        return convertView;
    }
    
    /**
     * Fills the intro page with the title, the HTML intro, a "by" line from user_info.username
     * when present, and up to three tags. map is dataList's first row and must not be null.
     */
    private View loadIndex(View convertView, Map map){
        if(convertView == null){
            convertView =  LayoutInflater.from(context).inflate(R.layout.item_idea_detail_immersion_index, null);
        }
        
        TextView tvTopic = (TextView)convertView.findViewById(R.id.tvTopic);
        TextView tvContent = (TextView)convertView.findViewById(R.id.tvContent);
        TextView tvEditor = (TextView)convertView.findViewById(R.id.tvEditor);
        TableRow trTag = (TableRow)convertView.findViewById(R.id.trTag);
        
        tvTopic.setText(NullUtils.null2String(map.get("title")));
        // Html.fromHtml turns the intro's markup into styled text rather than showing the tags
        // literally.
        tvContent.setText(Html.fromHtml(NullUtils.null2String(map.get("intro"))));
        if(map.get("user_info") != null){
            String editor = NullUtils.null2String(((Map)map.get("user_info")).get("username"));
            tvEditor.setText("by " + editor);
        }
        
        //标签
        String[] tagsArr = NullUtils.null2String(map.get("tags")).split(",");
        int lengthNum = 0;
        // Caps the tags at three: "a,b,c,d" shows a, b and c, while "a,b" shows both.
        if(tagsArr.length > 3){
            lengthNum = 3;
        }else {
            lengthNum = tagsArr.length;
        }
        // A recycled intro shows only this topic's tags.
        trTag.removeAllViews();
        for(int i = 0; i < lengthNum; i ++){
            // Each tag gets its own newly inflated view, which is added to trTag.
            View convertViewTag =  LayoutInflater.from(context).inflate(R.layout.item_idea_detail_immersion_index_tag, null);
            TextView tvTag = (TextView)convertViewTag.findViewById(R.id.tvTag);
            tvTag.setText(tagsArr[i]);
            
            trTag.addView(convertViewTag);
        }
        return convertView;
    }
    
    /**
     * Product page with a name, price, HTML recommendation text and a square picture. Tapping the
     * picture or the detail label opens that product. Only the footer is set when the row has no
     * value map.
     */
    private View loadTemplate1(View convertView, Map map, int position){
        if(convertView == null){
            convertView =  LayoutInflater.from(context).inflate(R.layout.item_idea_detail_immersion_template_1, null);
        }
            
        final ImageView ivPic = (ImageView)convertView.findViewById(R.id.ivPic);
        TextView tvItemName = (TextView)convertView.findViewById(R.id.tvItemName);
        TextView tvPrice = (TextView)convertView.findViewById(R.id.tvPrice);
        TextView tvDesc = (TextView)convertView.findViewById(R.id.tvDesc);
        TextView tvPageFooter = (TextView)convertView.findViewById(R.id.tvPageFooter);
        TextView tvDetailLabel = (TextView)convertView.findViewById(R.id.tvDetailLabel);
        setPageFooter(tvPageFooter, position);

        if(map.get("value") != null){
            Map<String,Object> itemMap = (Map<String,Object>)map.get("value");
            tvItemName.setText(NullUtils.null2String(itemMap.get("title")));
            
            // Two decimals in the default locale, so 19.9 becomes 19.90. The number comes from
            // NullUtils.null2DoubleZero.
            String price = String.format("%.2f",NullUtils.null2DoubleZero(itemMap.get("price")));
            tvPrice.setText(price);
            tvDesc.setText(Html.fromHtml(NullUtils.null2String(itemMap.get("recommend"))));
            //图片（正方形）
            int bmpWidth = parentWidth;
            // Width and height are both set to parentWidth before any image arrives, for example
            // 1000 by 1000 px. The new params apply when the row is laid out.
            ViewGroup.LayoutParams picParamt = ivPic.getLayoutParams();
            picParamt.width = bmpWidth;
            picParamt.height = bmpWidth;
            
            tvDetailLabel.setVisibility(View.VISIBLE);
            
            //加载商品图片
            ivPic.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_default_bg));

            if(itemMap.get("img") != null){
                Map<String,Object> imgMap = (Map<String,Object>)itemMap.get("img");
                if(imgMap.get("url") != null){
                    final String itmImgUrl = NullUtils.null2String(imgMap.get("url"));
                    // This Target only sets the bitmap. A failed load leaves the placeholder in
                    // place.
                    Target target = new Target() {

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                        }

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            ivPic.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                        
                    };
                    // Keeping the Target as the view's tag holds a strong reference to it for as
                    // long as the view lives. Picasso holds Targets only weakly, so an
                    // unreferenced Target could be collected before it fires.
                    ivPic.setTag(target);
                    // Requests a 564 by 564 decode and passes the img map along with its URL.
                    ImageUtils.loadImages(context, itmImgUrl, 564, 564, target,imgMap);
                    
                }
            }
            
            // The listener carries the product id after doubleStrToIntStr, and the picture and the
            // label share it.
            View.OnClickListener onclickListener = new ItemClickListener(NullUtils.doubleStrToIntStr(itemMap.get("id")));
            ivPic.setOnClickListener(onclickListener);
            tvDetailLabel.setOnClickListener(onclickListener);
        }
        
        return convertView;
    }
    
    /**
     * Image-and-text page. value.text is HTML and value.img is a URL string, not a map as in
     * loadTemplate1. The ImageView keeps whatever size the layout gives it.
     */
    private View loadTemplate2(View convertView, Map map, int position){
        if(convertView == null){
            convertView =  LayoutInflater.from(context).inflate(R.layout.item_idea_detail_immersion_template_2, null);
        }
            
        final ImageView ivPic = (ImageView)convertView.findViewById(R.id.ivPic);
        TextView tvContent = (TextView)convertView.findViewById(R.id.tvContent);
        TextView tvPageFooter = (TextView)convertView.findViewById(R.id.tvPageFooter);
        setPageFooter(tvPageFooter, position);
        ivPic.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_default_bg));

        if(map.get("value") != null){
            Map<String,Object> itemMap = (Map<String,Object>)map.get("value");
            tvContent.setText(Html.fromHtml(NullUtils.null2String(itemMap.get("text"))));
            
            //加载图片
            if(itemMap.get("img") != null){
                final String itmImgUrl = NullUtils.null2String(itemMap.get("img"));
                Target target = new Target() {

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        ivPic.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                    
                };
                ivPic.setTag(target);
                // Requests a 506 by 506 decode and passes no image map.
                ImageUtils.loadImages(context, itmImgUrl, 506, 506, target,null);
                
            }
            
        }
        
        return convertView;
    }
    
    /**
     * Same layout and flow as loadTemplate2. It differs only in the decode size and in a Target
     * that resizes the ImageView once the bitmap arrives.
     */
    private View loadTemplate3(View convertView, Map map, int position){
        if(convertView == null){
            convertView =  LayoutInflater.from(context).inflate(R.layout.item_idea_detail_immersion_template_2, null);
        }
            
        final ImageView ivPic = (ImageView)convertView.findViewById(R.id.ivPic);
        TextView tvContent = (TextView)convertView.findViewById(R.id.tvContent);
        TextView tvPageFooter = (TextView)convertView.findViewById(R.id.tvPageFooter);
        setPageFooter(tvPageFooter, position);
        ivPic.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_default_bg));

        if(map.get("value") != null){
            Map<String,Object> itemMap = (Map<String,Object>)map.get("value");
            tvContent.setText(Html.fromHtml(NullUtils.null2String(itemMap.get("text"))));
            
            //加载图片
            if(itemMap.get("img") != null){
                final String itmImgUrl = NullUtils.null2String(itemMap.get("img"));
                Target target = new Target() {

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        final int bmpWidth = parentWidth;
                        // 0.7509881 equals 380/506, the proportion of the decode size requested
                        // below. parentWidth 1000 gives 750 px, because the int cast drops the
                        // fraction.
                        int bmpHeight = (int) (bmpWidth * 0.7509881F);

                        // Resizing inside the callback means the view keeps its layout size until
                        // a bitmap has actually loaded.
                        ViewGroup.LayoutParams picParamt = ivPic.getLayoutParams();
                        picParamt.width = bmpWidth;
                        picParamt.height = bmpHeight;
                        ivPic.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                    
                };
                ivPic.setTag(target);
                ImageUtils.loadImages(context, itmImgUrl, 506, 380, target,null);
                
            }
            
        }
        
        return convertView;
    }

    /**
     * Same flow as loadTemplate3 with a wider, shorter picture.
     */
    private View loadTemplate4(View convertView, Map map, int position){
        if(convertView == null){
            convertView =  LayoutInflater.from(context).inflate(R.layout.item_idea_detail_immersion_template_2, null);
        }
            
        final ImageView ivPic = (ImageView)convertView.findViewById(R.id.ivPic);
        TextView tvContent = (TextView)convertView.findViewById(R.id.tvContent);
        TextView tvPageFooter = (TextView)convertView.findViewById(R.id.tvPageFooter);
        setPageFooter(tvPageFooter, position);
        ivPic.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_default_bg));

        if(map.get("value") != null){
            Map<String,Object> itemMap = (Map<String,Object>)map.get("value");
            tvContent.setText(Html.fromHtml(NullUtils.null2String(itemMap.get("text"))));
            
            //加载图片
            if(itemMap.get("img") != null){
                final String itmImgUrl = NullUtils.null2String(itemMap.get("img"));
                Target target = new Target() {

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        final int bmpWidth = parentWidth;
                        // 0.47826087 equals 242/506, matching the 506 by 242 decode below.
                        // parentWidth 1000 gives 478 px.
                        int bmpHeight = (int) (bmpWidth * 0.47826087F);

                        ViewGroup.LayoutParams picParamt = ivPic.getLayoutParams();
                        picParamt.width = bmpWidth;
                        picParamt.height = bmpHeight;
                        ivPic.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                    
                };
                ivPic.setTag(target);
                ImageUtils.loadImages(context, itmImgUrl, 506, 242, target,null);
                
            }
            
        }
        
        return convertView;
    }

    /**
     * Text-only page in which value is itself the HTML string, not a map. When value is null, a
     * recycled view keeps its earlier text.
     */
    private View loadTemplate5(View convertView, Map map, int position){
        if(convertView == null){
            convertView =  LayoutInflater.from(context).inflate(R.layout.item_idea_detail_immersion_template_5, null);
        }
            
        TextView tvContent = (TextView)convertView.findViewById(R.id.tvContent);
        TextView tvPageFooter = (TextView)convertView.findViewById(R.id.tvPageFooter);
        setPageFooter(tvPageFooter, position);

        if(map.get("value") != null){
            tvContent.setText(Html.fromHtml(NullUtils.null2String(map.get("value"))));
        }
        
        return convertView;
    }

    /**
     * Picture-only page whose value is the image URL itself; the page has no text view.
     */
    private View loadTemplate6(View convertView, Map map, int position){
        if(convertView == null){
            convertView =  LayoutInflater.from(context).inflate(R.layout.item_idea_detail_immersion_template_6, null);
        }
            
        final ImageView ivPic = (ImageView)convertView.findViewById(R.id.ivPic);
        TextView tvPageFooter = (TextView)convertView.findViewById(R.id.tvPageFooter);
        setPageFooter(tvPageFooter, position);
        ivPic.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_default_bg));

        //加载图片
        if(map.get("value") != null){
            final String itmImgUrl = NullUtils.null2String(map.get("value"));
            Target target = new Target() {

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    final int bmpWidth = parentWidth;
                    // 1.596838 equals 808/506, matching the 506 by 808 decode below. parentWidth
                    // 1000 gives 1596 px.
                    int bmpHeight = (int) (bmpWidth * 1.596838F);

                    ViewGroup.LayoutParams picParamt = ivPic.getLayoutParams();
                    picParamt.width = bmpWidth;
                    picParamt.height = bmpHeight;
                    ivPic.setImageBitmap(bitmap);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
                
            };
            ivPic.setTag(target);
            ImageUtils.loadImages(context, itmImgUrl, 506, 808, target,null);
            
        }
        
        return convertView;
    }

    /**
     * Same text-and-picture flow as loadTemplate3, except that the footer and placeholder are set
     * only when the row has a value map.
     */
    private View loadTemplate7(View convertView, Map map, int position){
        if(convertView == null){
            convertView =  LayoutInflater.from(context).inflate(R.layout.item_idea_detail_immersion_template_7, null);
        }
            
        final ImageView ivPic = (ImageView)convertView.findViewById(R.id.ivPic);
        TextView tvContent = (TextView)convertView.findViewById(R.id.tvContent);
        TextView tvPageFooter = (TextView)convertView.findViewById(R.id.tvPageFooter);

        if(map.get("value") != null){
            Map<String,Object> itemMap = (Map<String,Object>)map.get("value");
            tvContent.setText(Html.fromHtml(NullUtils.null2String(itemMap.get("text"))));
            setPageFooter(tvPageFooter, position);
            ivPic.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_default_bg));
            
            //加载图片
            if(itemMap.get("img") != null){
                final String itmImgUrl = NullUtils.null2String(itemMap.get("img"));
                Target target = new Target() {

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        final int bmpWidth = parentWidth;
                        // 1.4229249 equals 720/506, matching the 506 by 720 decode below.
                        // parentWidth 1000 gives 1422 px.
                        int bmpHeight = (int) (bmpWidth * 1.4229249F);

                        ViewGroup.LayoutParams picParamt = ivPic.getLayoutParams();
                        picParamt.width = bmpWidth;
                        picParamt.height = bmpHeight;
                        ivPic.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                    
                };
                ivPic.setTag(target);
                ImageUtils.loadImages(context, itmImgUrl, 506, 720, target,null);
                
            }
            
        }
        
        return convertView;
    }

    /**
     * Text-and-picture page with a square picture.
     */
    private View loadTemplate8(View convertView, Map map, int position){
        if(convertView == null){
            convertView =  LayoutInflater.from(context).inflate(R.layout.item_idea_detail_immersion_template_8, null);
        }
            
        final ImageView ivPic = (ImageView)convertView.findViewById(R.id.ivPic);
        TextView tvContent = (TextView)convertView.findViewById(R.id.tvContent);
        TextView tvPageFooter = (TextView)convertView.findViewById(R.id.tvPageFooter);
        setPageFooter(tvPageFooter, position);
        ivPic.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_default_bg));

        if(map.get("value") != null){
            Map<String,Object> itemMap = (Map<String,Object>)map.get("value");
            tvContent.setText(Html.fromHtml(NullUtils.null2String(itemMap.get("text"))));
            
            //加载图片
            if(itemMap.get("img") != null){
                final String itmImgUrl = NullUtils.null2String(itemMap.get("img"));
                Target target = new Target() {

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        final int bmpWidth = parentWidth;
                        // A factor of 1.0 makes the picture square, matching the 506 by 506 decode
                        // below. parentWidth 1000 gives 1000 px.
                        int bmpHeight = (int) (bmpWidth * 1.0F);

                        ViewGroup.LayoutParams picParamt = ivPic.getLayoutParams();
                        picParamt.width = bmpWidth;
                        picParamt.height = bmpHeight;
                        ivPic.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                    
                };
                ivPic.setTag(target);
                ImageUtils.loadImages(context, itmImgUrl, 506, 506, target,null);
                
            }
            
        }
        
        return convertView;
    }

    /**
     * Text-and-picture page with a tall, narrow source image stretched to the full width.
     */
    private View loadTemplate9(View convertView, Map map, int position){
        if(convertView == null){
            convertView =  LayoutInflater.from(context).inflate(R.layout.item_idea_detail_immersion_template_9, null);
        }
            
        final ImageView ivPic = (ImageView)convertView.findViewById(R.id.ivPic);
        TextView tvContent = (TextView)convertView.findViewById(R.id.tvContent);
        TextView tvPageFooter = (TextView)convertView.findViewById(R.id.tvPageFooter);
        setPageFooter(tvPageFooter, position);
        ivPic.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_default_bg));

        if(map.get("value") != null){
            Map<String,Object> itemMap = (Map<String,Object>)map.get("value");
            tvContent.setText(Html.fromHtml(NullUtils.null2String(itemMap.get("text"))));
            
            //加载图片
            if(itemMap.get("img") != null){
                final String itmImgUrl = NullUtils.null2String(itemMap.get("img"));
                Target target = new Target() {

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        final int bmpWidth = parentWidth;
                        // 2.3461537 equals 610/260, the decode size below, so the height follows
                        // the tall image while the width is the full parentWidth. 1000 gives 2346
                        // px.
                        int bmpHeight = (int) (bmpWidth * 2.3461537F);

                        ViewGroup.LayoutParams picParamt = ivPic.getLayoutParams();
                        picParamt.width = bmpWidth;
                        picParamt.height = bmpHeight;
                        ivPic.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                    
                };
                ivPic.setTag(target);
                ImageUtils.loadImages(context, itmImgUrl, 260, 610, target,null);
                
            }
            
        }
        
        return convertView;
    }
    
    // 尾页
    private View loadTemplate10(View convertView, int position){
        // The closing page takes no row map. It works from itemList for the grid and from topicId
        // for the like and comment buttons.
        if(convertView == null){
            convertView =  LayoutInflater.from(context).inflate(R.layout.item_idea_detail_immersion_template_10, null);
        }
            
        final TextView tvMore = (TextView)convertView.findViewById(R.id.tvMore);
        final ImageView ivLike = (ImageView)convertView.findViewById(R.id.ivLike);
        final ImageView ivComment = (ImageView)convertView.findViewById(R.id.ivComment);
        TextView tvPageFooter = (TextView)convertView.findViewById(R.id.tvPageFooter);
        ScrollView slContent = (ScrollView)convertView.findViewById(R.id.slContent);
        RelativeLayout rlEmpty = (RelativeLayout)convertView.findViewById(R.id.rlEmpty);

        GridView gvItems = (GridView)convertView.findViewById(R.id.gvItems);
        // An AdapterView shows its empty view while its adapter is null or empty, so rlEmpty
        // stands in when itemList has nothing to show.
        gvItems.setEmptyView(rlEmpty);
        
        setPageFooter(tvPageFooter, position);

        // More appears only with at least four items, the same threshold at which the grid is cut
        // to four below.
        if(itemList != null && itemList.size() >= 4){
            tvMore.setVisibility(View.VISIBLE);
        }else {
            tvMore.setVisibility(View.GONE);
        }
        
        if(itemList != null && itemList.size() > 0){
            if(itemList.size() >= 4){
                // subList is a view backed by itemList that covers indices 0 to 3. With 6 items,
                // the grid shows 4 until More is tapped.
                List tmpShowItemList = itemList.subList(0, 4);
                itemsDataAdapter = new GvItemsDataAdapter(tmpShowItemList);
            }else{
                itemsDataAdapter = new GvItemsDataAdapter(itemList);
            }
            gvItems.setAdapter(itemsDataAdapter);
        }
        
        //评价
        ivComment.setOnClickListener(new LlCommentBnOnclickListener((Activity)context, "topic", String.valueOf(topicId), 1020));

        // The like button gets the topic id and a callback. Once the request finishes, the
        // callback sets the heart icon to match the server's has_relation flag.
        ivLike.setOnClickListener(new ToggleRelationOnclickListener("topic", NullUtils.null2String(topicId), (Activity) context, new WhenAsyncTaskFinished() {

            @Override
            public void whenAsyncTaskFinished(Map resMap, String url) {
                // The icon changes only when code converts to "0" and the reply came from one of
                // the four follow URLs. Any other reply leaves the icon as it was.
                String errno = NullUtils.doubleStrToIntStr(resMap.get("code"));
                if ((url.equals("/api/people/do_item_follow") || url.equals("/api/people/do_album_follow")
                        || url.equals("/api/people/do_topic_follow") || url.equals("/api/people/do_user_follow")) && errno.equals("0")) {
                    if (resMap.get("data") != null) {
                        // Boolean.valueOf gives true only for the string true, ignoring case; any
                        // other value picks the outline heart.
                        boolean hasRelation = Boolean.valueOf(NullUtils.null2String(((Map) resMap.get("data")).get("has_relation")));

                        if (hasRelation) {
                            ivLike.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_heart_act_3));
                        } else {
                            if (hasRelation == false) {
                                ivLike.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_heart_dft_3));
                            }
                        }
                    }
                }

            }
        }));

        // More is visible only with four or more items, so itemsDataAdapter has been set by the
        // time it is tapped. The tap hides the button, swaps in the full itemList, and the grid
        // redraws after notifyDataSetChanged.
        tvMore.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                tvMore.setVisibility(View.GONE);
                itemsDataAdapter.setItemList(itemList);
                itemsDataAdapter.notifyDataSetChanged();
            }
        });

        return convertView;
    }
    
    /**
     * Shows the position over dataList.size(). With 5 rows, the pages read 1/5 to 4/5 and the
     * closing page reads 5/5; the intro at position 0 never calls this.
     */
    private void setPageFooter(TextView tvPageFooter, int position){
        String pageFooter = position + "/" + dataList.size();
        tvPageFooter.setText(pageFooter);
    }
    
    /**
     * Cached views for one grid cell, stored in the cell's tag so that a reused cell skips
     * findViewById.
     */
    private class ViewHolder {
        ImageView ivItem;
        TextView tvItemName;
        TextView tvItemPrice;
    }
    
    /**
     * Opens ItemDetailActivity_ for one product, with objectId and pageFlag TOPIC in the extras.
     * Because it starts from the adapter's Activity context, no new-task flag is needed.
     */
    private class ItemClickListener implements View.OnClickListener {
        String itemId;

        private ItemClickListener(String itemId) {
            this.itemId = itemId;
        }

        @Override
        public void onClick(View v) {
            Intent detailIntent = new Intent(context, ItemDetailActivity_.class);
            Bundle bundle = new Bundle();
            bundle.putString("objectId", itemId);
            bundle.putString("pageFlag", "TOPIC");
            detailIntent.putExtras(bundle);
            context.startActivity(detailIntent);
        }
    }
    
    /**
     * Grid adapter over related items, each a Map with a value map. Every cell is a square of
     * itemSize pixels.
     */
    private class GvItemsDataAdapter extends BaseAdapter {

        /**
         * This field shadows the outer itemList, and setItemList replaces only this one.
         */
        private List itemList;
        int itemSize;

        private GvItemsDataAdapter(List itemList) {
            this.itemList = itemList;

            // Half of parentWidth after removing 60 px of spacing, truncated: parentWidth 1000
            // gives 470.
            itemSize = (int)((parentWidth - 20 - 20 - 20) / 2.0);
        }

        public List getItemList() {
            return itemList;
        }

        public void setItemList(List itemList) {
            this.itemList = itemList;
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView ivItem = null;
            TextView tvItemName = null;
            TextView tvItemPrice = null;

            // A new cell is inflated and its views are cached in a ViewHolder; a reused cell reads
            // them back from its tag.
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();

                convertView = LayoutInflater.from(context).inflate(R.layout.item_idea_detail_immersion_template_10_item, null);

                ivItem = (ImageView) convertView.findViewById(R.id.ivItem);
                tvItemName = (TextView) convertView.findViewById(R.id.tvItemName);
                tvItemPrice = (TextView) convertView.findViewById(R.id.tvItemPrice);

                holder.ivItem = ivItem;
                holder.tvItemName = tvItemName;
                holder.tvItemPrice = tvItemPrice;

                convertView.setTag(holder);
            } else {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                ivItem = holder.ivItem;
                tvItemName = holder.tvItemName;
                tvItemPrice = holder.tvItemPrice;
            }

            Map map = (Map) itemList.get(position);
            // Empty maps stand in when value or img is missing, so loadItem can read keys from
            // them without null checks.
            Map itemMap = new HashMap();
            Map imgMap = new HashMap();
            if (map.get("value") != null) {
                itemMap = (Map) map.get("value");
                if (itemMap.get("img") != null) {
                    imgMap = (Map) itemMap.get("img");
                }
            }

            loadItem(ivItem, tvItemName, tvItemPrice, itemSize, itemSize, itemMap, imgMap);

            return convertView;
        }

        /**
         * Binds one cell: a square size, the title, the price with a ￥ prefix (12.5 shows as
         * ￥12.50), the picture, and a detail listener shared by all three views.
         */
        private void loadItem(final ImageView ivPic, TextView tvTtile, TextView tvPrice, int itemWidth, int itemHeight, Map itemMap, Map imgMap) {
            tvTtile.setVisibility(View.VISIBLE);
            tvPrice.setVisibility(View.VISIBLE);

            ivPic.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_default_bg));

            final ViewGroup.LayoutParams ivParams = ivPic.getLayoutParams();
            ivParams.width = itemWidth;
            ivParams.height = itemHeight;

            tvTtile.setText(NullUtils.null2String(itemMap.get("title")));

            String price = String.format("%.2f", NullUtils.null2DoubleZero(itemMap.get("price")));
            tvPrice.setText("￥" + price);

            if (imgMap != null && imgMap.get("url") != null) {
                String itmImgUrl = NullUtils.null2String(imgMap.get("url"));
                // Clearing the bitmap before the load keeps a reused cell from showing another
                // item's picture. This overload takes the ImageView itself rather than a Target.
                ivPic.setImageBitmap(null);
                ImageUtils.loadImages(context, ivPic, itmImgUrl, itemWidth, itemHeight, imgMap);

                ivPic.setVisibility(View.VISIBLE);
            }

            // 设置事件
            View.OnClickListener onClickListener = new ItemClickListener(NullUtils.doubleStrToIntStr(itemMap.get("id")));
            // Picture, title and price all open the same product.
            ivPic.setOnClickListener(onClickListener);
            tvTtile.setOnClickListener(onClickListener);
            tvPrice.setOnClickListener(onClickListener);
        }
    }
}
