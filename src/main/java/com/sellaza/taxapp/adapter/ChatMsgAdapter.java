/*
 * Renders a chat conversation in which each ChatMsg is either incoming or sent by the user. Its
 * type string "1", "2" or "3" selects text, an image or a voice clip. getView picks a left or
 * right layout from the direction, uses a voice layout for type "3", fills the row by type and
 * wires clicks. Image rows open ShowWebImageActivity with the image URL, and voice rows go through
 * VoiceClick to the IListItemButtonClick callback with "play" or "stop". The avatar URL given to
 * the constructor is the only avatar this adapter loads.
 */
package com.sellaza.taxapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sellaza.taxapp.IListItemButtonClick;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.activity.ShowWebImageActivity;
import com.sellaza.taxapp.bean.ChatMsg;
import com.sellaza.taxapp.util.BitmapUtil;
import com.sellaza.taxapp.util.SharedPreferencesUtils;

import java.util.List;

public class ChatMsgAdapter extends BaseAdapter {
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
    private List<ChatMsg> mList;  
    private LayoutInflater mInflater;  
    /**
     * Shared across getView calls: each call overwrites it with the holder for the row being
     * bound, and VoiceClick captures that holder at bind time.
     */
    private ViewHolder viewHolder = null;
    private SharedPreferencesUtils spUtils = null;
    private Context context;
	private IListItemButtonClick callBack;
	private String url;
	private DisplayImageOptions options;
	private DisplayImageOptions headOptions;
  
    /**
     * These two values are the view types returned by getItemViewType and must stay within 0 to
     * getViewTypeCount() - 1.
     */
    public interface IMsgViewType{  
        int IMVT_COM_MSG = 0;  
        int IMVT_TO_MSG = 1;  
    }  
      
	public ChatMsgAdapter(Context context, List<ChatMsg> list, IListItemButtonClick callBack, String imurl) {
		mList = list;  
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.callBack = callBack;
        this.url = imurl;
        // options is used for image messages. headOptions is used for avatars and falls back to the
        // default chat avatar drawable.
        options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.decodingOptions(BitmapUtil.getOptions())
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageForEmptyUri(R.drawable.default_load_img)
				.showImageOnLoading(R.drawable.default_load_img)
				.displayer(new RoundedBitmapDisplayer(8))
				.build();
        headOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.decodingOptions(BitmapUtil.getOptions())
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageForEmptyUri(R.drawable.taxchat_avatar_default)
				.showImageOnLoading(R.drawable.taxchat_avatar_default)
				.displayer(new RoundedBitmapDisplayer(8))
				.build();
        spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}  

	@Override
	public long getItemId(int position) {
		return position;
	}  

	/**
	 * Incoming messages map to 0 and the user's own to 1, so ListView only offers a recycled view
	 * of the same direction.
	 */
	@Override
	public int getItemViewType(int position) {
		ChatMsg bean = mList.get(position);
		return bean.isComMeg() ? IMsgViewType.IMVT_COM_MSG : IMsgViewType.IMVT_TO_MSG;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChatMsg bean = mList.get(position);  
        boolean isComMsg = bean.isComMeg();
		// A view is reused only when it carries a tag under the key made from the constant plus
		// this position. Otherwise a fresh layout and ViewHolder are built.
		if (null != convertView && null != convertView.getTag(2130837619 + position)) {  
            viewHolder = (ViewHolder)convertView.getTag(2130837619 + position);  
        } else {
        	// Incoming rows use the left layouts and the user's rows the right ones. A type "3"
        	// message gets the voice variant, which for incoming rows replaces the text layout
        	// just inflated.
        	if (isComMsg) {
        		convertView = mInflater.inflate(R.layout.chat_item_left, null); 
        		if ("3".equals(bean.getType())) {
        			convertView = mInflater.inflate(R.layout.chat_voice_left, null); 
        		}
        	} else {
        		if ("3".equals(bean.getType())) {
        			convertView = mInflater.inflate(R.layout.chat_voice_right, null); 
        		} else {
        			convertView = mInflater.inflate(R.layout.chat_item_right, null);
        		}
        	}
             
            viewHolder = new ViewHolder();
            viewHolder.tvSendTime = (TextView)convertView.findViewById(R.id.tv_chat_datetime);  
            viewHolder.tvContent = (TextView)convertView.findViewById(R.id.tv_chat_content);
            viewHolder.chatImage = (ImageView)convertView.findViewById(R.id.chat_image);
            viewHolder.isComMsg = isComMsg;
            viewHolder.icon = (ImageView)convertView.findViewById(R.id.icon);
            convertView.setTag(Integer.valueOf(2130837619 + position));  
        }
        String iconPath = spUtils.getString("icons");
        // The avatar from url is loaded only when no "icons" preference is stored or the message
        // is incoming. Otherwise the icon view is left as the layout or recycled view has it.
        if (TextUtils.isEmpty(iconPath) || bean.isComMeg()) {//不是自己的消息
        	if (!TextUtils.isEmpty(url)) {
        		imageLoader.displayImage(url, viewHolder.icon, headOptions);
        	}
        }
        if ("1".equals(bean.getType())) {
        	viewHolder.tvContent.setText(bean.getContent());
        	viewHolder.chatImage.setVisibility(View.GONE);
        } else if ("2".equals(bean.getType())) {
        	// Image rows treat the content as the image URL, both for display and for the activity
        	// opened on click. The position captured by the listener selects the message at click
        	// time.
        	viewHolder.tvContent.setVisibility(View.GONE);
        	viewHolder.chatImage.setVisibility(View.VISIBLE);
        	imageLoader.displayImage(bean.getContent(), viewHolder.chatImage, options);
        	viewHolder.chatImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ShowWebImageActivity.class);
					intent.putExtra("image", mList.get(position).getContent());
					context.startActivity(intent);
				}
			});
        } else if ("3".equals(bean.getType())) {
        	// Voice rows show the clip length in the text view and use chatImage as the play
        	// button. Only incoming rows get the play drawable set here.
        	viewHolder.tvContent.setText(bean.getVoiceTime());
        	if (viewHolder.isComMsg) {
        		viewHolder.chatImage.setBackgroundResource(R.drawable.message_send_voice_play_c);
        	}
        	viewHolder.chatImage.setOnClickListener(new VoiceClick(viewHolder, position));
        	
        }
        return convertView;  
	}
	
	/**
	 * Toggles playback for one voice row, choosing the drawable and command from the holder's
	 * isPlay before flipping it. Example: with isPlay false, a click shows the stop drawable,
	 * sends "play" with this position and 0, and leaves isPlay true; the next click restores the
	 * play drawable and sends "stop". Incoming rows use the drawables ending in _c.
	 */
	class VoiceClick implements View.OnClickListener {
		private ViewHolder viewHolder;
		private int position;
		
		public VoiceClick(ViewHolder viewHolder, int position) {
			this.viewHolder = viewHolder;
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			
			if (viewHolder.isComMsg) {
				if (viewHolder.isPlay) {
					((ImageView) v).setBackgroundResource(R.drawable.message_send_voice_play_c);
					callBack.onListBtnClick(v, "stop", position, 0);
				} else {
					((ImageView) v).setBackgroundResource(R.drawable.message_send_voice_stop_c);
					callBack.onListBtnClick(v, "play", position, 0);
				}
			} else {
				if (viewHolder.isPlay) {
					((ImageView) v).setBackgroundResource(R.drawable.message_send_voice_play);
					callBack.onListBtnClick(v, "stop", position, 0);
				} else {
					((ImageView) v).setBackgroundResource(R.drawable.message_send_voice_stop);
					callBack.onListBtnClick(v, "play", position, 0);
				}
			}
			
			viewHolder.isPlay = !viewHolder.isPlay;
		}
	}
  
    /**
     * Holds the per-row view references plus two flags. isComMsg picks the drawable set in
     * VoiceClick, and isPlay tracks whether that row's clip was last started or stopped.
     */
    class ViewHolder {
        public TextView tvSendTime;
        public TextView tvBack;
        public TextView tvContent;
        public boolean isComMsg = true;
        public ImageView chatImage;
        public boolean isPlay = false;
        public ImageView icon;
    }  
}
