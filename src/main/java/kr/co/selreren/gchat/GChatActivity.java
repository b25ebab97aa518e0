/*
 * Shows one chat room: it reads the room type and id from the launch arguments, lists that room's
 * rows from GChatProvider in a RecyclerView, and hands outgoing text, emoticons and images to
 * GChatService as intents instead of writing them itself. Server calls go through
 * ApiRequestFactory and httpRequest, and onResponse turns member and history replies into further
 * GChatService intents. When provider rows under the room or user URIs change, a content observer
 * posts a refresh that swaps in a fresh cursor. Between onStart and onStop the static
 * GChatService.roomOpen and openRoomId name this room; rooms of type "C" differ in entry, history
 * and back-key handling.
 */
package kr.co.selreren.gchat;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

import kr.branotor.cc3mom.R;
import kr.branotor.cc3mom.SubActivity;
import kr.co.selreren.activity.MhFragmentListener;
import kr.co.selreren.app.ApiRequestFactory;
import kr.co.selreren.app.ApiRequestFactory.Endpoint;
import kr.co.selreren.app.AppActivity;
import kr.co.selreren.app.AppImage;
import kr.co.selreren.app.AppLog;
import kr.co.selreren.app.IconTextWatcher;
import kr.co.selreren.app.ImageViewerActivity;
import kr.co.selreren.app.MutiSelectGalleryLoader;
import kr.co.selreren.listener.DialogActionListener;
import kr.co.selreren.net.HttpRequest;
import kr.co.selreren.net.JsonNet;
import kr.co.selreren.ui.recycler.CursorRecyclerAdapter;
import kr.co.selreren.util.DateUtil;
import kr.co.selreren.util.DeviceUtil;
import kr.co.selreren.vo.ActionVo;
import kr.co.selreren.vo.KeyVo;

/**
 * Relies on members inherited from AppActivity (activity, httpRequest, getArg, toast, getDialog,
 * handleExit, messageHandler), and overrides its onRefresh and onResponse hooks; activityCall is
 * the MhFragmentListener callback.
 */
public class GChatActivity extends AppActivity implements MhFragmentListener {
	
    /**
     * Bound to MessageAdapter; items come from the cursor swapped in by onRefresh and
     * refreshMessageList.
     */
    RecyclerView messageList;
    MessageAdapter adapter;

    EditText chatInput;
    TextView sendButton;
    
    ImageView photoButton;
    ImageView emotionButton;
    ImageView backButton;
    ImageView usersButton;
    ImageView outButton;
    ImageView deleteButton;
   
    
    LinearLayout emoticonLayout;
    
    /**
     * Controls the emoticon panel under the input; onKeyDown and taps on the input close it when
     * it is showing.
     */
    GChatEmoti emoticon;
    
    /**
     * The code tests for "C" and "G"; any other value takes the third text in showLeaveDialog and
     * the non-"C" paths elsewhere.
     */
    String roomType = "";
    /**
     * An empty value once onCreate reads the arguments ends the activity before any view is bound.
     */
    String roomId = "";
    
    /**
     * Lets only one member request be outstanding; it is set in requestMembers and cleared only
     * when a GCHAT_MB response reaches onResponse.
     */
    boolean requesting = false;
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.acti_gchat);
		
		roomType = getArg("gc_type") ;
		roomId   = getArg("gc_room_id") ;
		
		// With no room id the activity shows a toast, calls finish and returns. Android then goes
		// straight to onDestroy without calling onStart, so the unbound views and null adapter are
		// never touched.
		if(roomId.equals("")){
			
			toast("존재하지 않는 방입니다.");
			
			finish();
			
			return;
		
		}else{
		
		photoButton = (ImageView) findViewById(R.id.photo);
		emotionButton = (ImageView) findViewById(R.id.emotion);
		chatInput = (EditText) findViewById(R.id.chat);
		sendButton = (TextView) findViewById(R.id.chat_write);
		backButton = (ImageView) findViewById(R.id.top_back);
		usersButton = (ImageView) findViewById(R.id.btn_users);
		outButton = (ImageView) findViewById(R.id.btn_out);
		deleteButton = (ImageView) findViewById(R.id.btn_delete);
		
		// recyclerview
        messageList = (RecyclerView) findViewById(R.id.recyclerView);
        // Starts with no cursor; the room query is attached later by refreshMessageList and
        // onRefresh.
        adapter = new MessageAdapter(activity,null);
        messageList.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        // Stacking from the end keeps a short list against the bottom, next to the input, as chat
        // lists usually are.
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);
		
		LinearLayout root =  (LinearLayout) findViewById(R.id.lay_root);
		
		emoticonLayout = (LinearLayout) findViewById(R.id.lay_emoticons);
        // The panel is given the root layout, its own container and the input box.
        emoticon = new GChatEmoti(this,root,emoticonLayout,chatInput);
        
        // A tapped emoticon is sent at once as its content description, so it does not go through
        // the text in the input box.
        emoticon.setOnItemClickListener(new GChatEmoti.OnItemClickListener() {
			@Override
			public void onItemClick(ViewGroup parent, View child, int position, long id) {
				String tag = child.getContentDescription().toString();
				
				sendChatMessage(tag);
			}
		}); 
        
        emotionButton.setOnClickListener(emoticon.toggleListener);
        sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exactly empty input is rejected; text made only of spaces is still sent.
				if(chatInput.getText().toString().equals("")){
					
					toast("메세지를 입력해 주십시오.");
					
				}else{
					
					sendChatMessage(chatInput.getText().toString());
					// The input is cleared right after the send intent is started, without waiting
					// for the service.
					chatInput.setText("");
					
				}
			}
		});
        
		chatInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(emoticon.isShowing()) emoticon.hide();
			}
		});
		
		photoButton.setOnClickListener(photoClickListener);
		
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In a "C" room back asks to leave the room; in other rooms it only calls
				// handleExit and keeps the membership.
				if(roomType.equals("C")) showLeaveDialog();
				else handleExit();
			}
		});
		
		outButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLeaveDialog();
			}
		});
		
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});
		
		usersButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the member list as a web page in SubActivity's "web" fragment, passing the
				// room type and id with isparam "Y".
				Intent i = new Intent(activity, SubActivity.class);
				i.putExtra("frag", "web");
				i.putExtra("web_url", Endpoint.GCHAT_ROOM_USER.getUrl());
				i.putExtra("title", "");
				i.putExtra("gc_type", roomType);
				i.putExtra("gc_room_id", roomId);
				i.putExtra("isparam", "Y");
				startActivity(i);
			}
		});
		
		// Asks for members with an empty member id; the flag inside requestMembers stops repeat
		// calls until the reply arrives.
		requestMembers("");
        
        // "C" rooms announce entry on every open and skip both the history fetch and the provider
        // update below.
        if(roomType.equals("C")){
        	sendEnterMessage();
        }else{
	        // Other room types send an enter request only when the count query returns no row for
	        // this room.
	        if(!roomExists()){
	        	AppLog.log("채팅이 없어요!~~~" );
				sendEnterMessage();
			}
        
        	// The history request is built from the newest stored message, so the server can
        	// return what came after it.
        	requestLatestMessages();
        	// Calls update on the room URI with no values and no selection; what changes is up to
        	// GChatProvider.
        	getContentResolver().update(Uri.withAppendedPath(GChatProvider.msgRoomUri, roomId), null, null, null);
        }
        
        // Loads the current rows at once instead of waiting for the first observer callback.
        refreshMessageList();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// The second argument, true, also reports changes to URIs below these two, so any message
		// row of the room or any user row triggers a refresh.
		Uri uri = Uri.withAppendedPath(GChatProvider.msgRoomUri, roomId);
		getContentResolver().registerContentObserver(uri, true, observer);
		getContentResolver().registerContentObserver(GChatProvider.userUri, true, observer);
		
		// GChatService's static state, read by the push service, is set to this room only while the
		// activity is visible and is reset in onStop.
		GChatService.roomOpen = true;
		GChatService.openRoomId = roomId;
		
		// A refresh on every start picks up rows written while the activity was stopped and
		// unobserved.
		onRefresh();
	}

	@Override
	public void onStop() {
		super.onStop();
		
		// One unregister call removes the observer from both URIs registered in onStart.
		getContentResolver().unregisterContentObserver(observer);
		
		GChatService.roomOpen = false;
		GChatService.openRoomId = "";
	}
	
	@Override
	protected void onDestroy() {
		
		// Drops pending delayed member lookups so none runs after the activity is gone.
		handler.removeMessages(msgRequestMember);
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the emoticon panel is showing, any key press only closes it and skips the default
		// key handling for that press, so back closes the panel rather than leaving the room.
		boolean result = false;
		if(emoticon.isShowing()) emoticon.hide();
		else result =  super.onKeyDown(keyCode, event);
		return result;
	}
	
	@Override
	public void onBackPressed() {
		// Same choice as the top back button: confirm leaving in "C" rooms, plain exit in others.
		if(roomType.equals("C")) showLeaveDialog();
		else handleExit();
	}
	
	//******************************************************
	// 채팅 DB의 변화를 감지하는 observer 
	//******************************************************
	
	
	private ContentObserver observer = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			messageHandler.sendEmptyMessage(MSG_REFRESH);
		}
	};
	
	
	//******************************************************
	// 보낼 메세지 처리
	//******************************************************
	
    private void sendEnterMessage(){
    	// entry 신호
    	sendChatRequest("chat_enter");
	}
    
	/**
	 * Tells the server first and then deletes the local rows; the delete triggers the observer,
	 * which empties the list.
	 */
	private void leaveRoom(){
		// exit 신호
		sendChatRequest("chat_leave");
		// 로컬 삭제
		deleteLocalMessages();
	}
    
	/**
	 * Every room action (enter, leave, delete) goes through this one request with mode, gc_type
	 * and gc_room_id. onResponse reacts only to member and history paths, so the reply to these is
	 * not read here.
	 */
	private void sendChatRequest(String action){
		HttpRequest req = ApiRequestFactory.getInstance().gchatMsgSendRequestWithKeys(KeyVo.vo("mode", action),KeyVo.vo("gc_type", roomType),KeyVo.vo("gc_room_id", roomId));
		httpRequest.sendRequestWithState(false, req);
	}
	
    /**
     * Removes every provider row under this room's URI.
     */
    private void deleteLocalMessages(){
    	getContentResolver().delete(Uri.withAppendedPath(GChatProvider.msgRoomUri, roomId), null, null);
    }    
	
	//******************************************************
	// 받은 메세지 혹은 방정보 확인해서 처리
	//******************************************************
    
    private boolean roomExists(){
    	// True when the query returns a cursor with a first row; the count value in that row is
    	// never read.
    	Cursor cursor = getContentResolver().query(Uri.withAppendedPath(GChatProvider.msgRoomCountUri, roomId), null, null, null, null);
        boolean result = cursor != null && cursor.moveToFirst();
        return result;
    }
    
    private void requestLatestMessages(){
        // Queries msgLastUri, which takes no room id, and keeps only the first row's msg_id,
        // msg_idx and msg_date.
        Cursor cursor = getContentResolver().query(GChatProvider.msgLastUri, null, null, null, null);
        String msg_id = "";
        String msg_idx = "";
        String msg_date="";
        AppLog.log("ccc cnt::"+(cursor != null ? cursor.getCount() : 0));
        // With no rows all three values stay "", and the history request is sent with empty
        // values.
        if (cursor != null && cursor.moveToFirst()) {
        	
            msg_id = cursor.getString(cursor.getColumnIndex("msg_id"));
            msg_idx = ""+cursor.getInt(cursor.getColumnIndex("msg_idx"));
            msg_date = cursor.getString(cursor.getColumnIndex("msg_date"));
            
            AppLog.log("첫번재=>"+msg_date);
        }

        HttpRequest req = ApiRequestFactory.getInstance().gchatHisRequest(msg_date, msg_id, msg_idx);
		httpRequest.sendRequestWithState(false, req);
    }
    
    /**
     * mb_id is either empty (the initial load) or a sender id passed on by the delayed handler
     * message.
     */
    private void requestMembers(String mb_id){
    	if(!requesting){
	    	requesting = true;
	    	
	    	// 서버에서 멤버 정보 가져옴
	    	HttpRequest req = ApiRequestFactory.getInstance().gchatMbRequest(roomType, roomId,  mb_id);
			httpRequest.sendRequestWithState(false, req);
    	}
    }
    
    /**
     * The what code for delayed member lookups; handler's switch acts on no other code.
     */
    final int msgRequestMember = 91;
    
    /**
     * Created with no looper argument, so it uses the looper of the thread that builds the
     * activity. msgRequestMember 91 marks a delayed member lookup whose obj is the sender id.
     */
    final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case msgRequestMember:
				// obj holds the msg_uid string stored when onBindViewHolder found a row with no
				// nickname.
				String mb_id = (String) msg.obj;
				requestMembers(mb_id);
				break;
			}
		}
	};
    
	//******************************************************
	// 이미지 선택 listener
	//******************************************************
    
    protected View.OnClickListener photoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Type "1" opens the multi-pick gallery dialog.
			openGallery("1");
		}
	};
    
	//******************************************************
	//  갤러리호출 설정
	//******************************************************	
    
    private MutiSelectGalleryLoader galleryLoader;
    
    /**
     * The single-pick callback tries DeviceUtil.getRealPath first and falls back to the URI's own
     * path when that returns ""; a null URI sends nothing.
     */
    MutiSelectGalleryLoader.OnMutiSelectGalleryLoader galleryListener = new MutiSelectGalleryLoader.OnMutiSelectGalleryLoader() {
		@Override
		public void onLoaded(MutiSelectGalleryLoader galleryLoader,	Uri imgUri) {
			if(imgUri!=null){
				AppLog.log(imgUri);
				
				String uploadPath = DeviceUtil.getRealPath(imgUri);
				if(uploadPath.equals("")){
					sendImage(imgUri.getPath());
				}else{
					sendImage(uploadPath);
				}
			}
		}
		@Override
		public void onLoaded(MutiSelectGalleryLoader galleryLoader,
				String[] uploadPathArray) {
			// Each picked path becomes its own chat_img intent, so three files mean three separate
			// image messages.
			for(int i=0; i<uploadPathArray.length ; i++){
				sendImage(uploadPathArray[i]);
			}
		}
	};
	
	/**
	 * Type "1" shows multi-pick, "2" single pick and "3" a crop picker at 400 by 400; any other
	 * value builds the loader and shows nothing. Each call replaces galleryLoader, so results
	 * reach only the newest loader.
	 */
	protected void openGallery(String type){
		galleryLoader = new MutiSelectGalleryLoader(this);
		galleryLoader.setListener(galleryListener);
		if(type.equals("1"))	 galleryLoader.showMultiPickDialog();
		else if(type.equals("2")) galleryLoader.showPickDialog();
		else if(type.equals("3")) galleryLoader.showCropPickDialog(400, 400);
	}
	
	/**
	 * Uses the same action string as sendChatMessage; GChatService receives mode "chat_img" and
	 * the local file path in gc_img.
	 */
	private void sendImage(String uploadPath){
		AppLog.log("uploadPath::"+uploadPath);
		startService(new Intent("act_GCHAT_MSG_SNED",null,this,GChatService.class)
		.putExtra("mode", "chat_img")
		.putExtra("gc_img", uploadPath)
				.putExtra("gc_type", roomType)
				.putExtra("gc_room_id", roomId));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only after a gallery was opened in this activity instance.
		if(galleryLoader!=null) galleryLoader.handleActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Required by MhFragmentListener; nothing is done with the action.
	 */
	@Override
	public void activityCall(ActionVo vo) {
	}
	
	//******************************************************
	// 주루틴
	//******************************************************	
	@Override
	protected void onRefresh() {
		// Re-queries the room and swaps the cursor into the adapter, then scrolls to the newest
		// row.
		Cursor cursor = getContentResolver().query(Uri.withAppendedPath(GChatProvider.msgRoomUri, roomId), null, null, null, null);
		adapter.changeCursor(cursor);
		// The count check avoids scrolling to position -1 when the room has no rows.
		if (adapter.getItemCount() > 0) {messageList.smoothScrollToPosition(adapter.getItemCount() - 1);}
	}
	
	/**
	 * Same query and scroll as onRefresh, plus a log entry when the provider returns no cursor.
	 */
	private void refreshMessageList() {
	
		Cursor cursor = getContentResolver().query(Uri.withAppendedPath(GChatProvider.msgRoomUri, roomId), null, null, null, null);
		if (cursor == null) {
			AppLog.log("test","널이야 커서가..");
		}
		adapter.changeCursor(cursor);
		if (adapter.getItemCount() > 0) {messageList.smoothScrollToPosition(adapter.getItemCount() - 1);}
	}
	
    
	//******************************************************
	// 메세지 보낸다
	//******************************************************	
    
    
    private void sendChatMessage(String msg) {
    	// The message is not written here; GChatService gets mode "chat_send" with the text and
    	// the room.
    	startService(new Intent("act_GCHAT_MSG_SNED",null,this,GChatService.class)
    	.putExtra("mode", "chat_send")
    	.putExtra("gc_msg", msg)
		.putExtra("gc_type", roomType)
		.putExtra("gc_room_id", roomId));
    }
    
    /**
     * Builds a row from the eight values and inserts it under msgUri with msgId appended.
     */
    private void insertLocalMessage(String roomId,String msgId,String msgType,String msgUid,String msg,String msgState,String msgIdx,String date){
    	  ContentValues values = new ContentValues();
    	  values.put("room_id", roomId);
          values.put("msg_id", msgId);
          values.put("msg_type", msgType);
          values.put("msg_uid", msgUid);
          values.put("msg", msg);
          values.put("msg_state", msgState);
          values.put("msg_idx", msgIdx);
          values.put("msg_date", date);
    	  
          getContentResolver().insert(Uri.withAppendedPath(GChatProvider.msgUri,msgId), values);
    }
    
    private String generateMessageId(){
    	// Joins the current time in milliseconds with a random number from 0 to 99, unpadded:
    	// 12345 and 7 give "123457", 12345 and 42 give "1234542".
    	return String.valueOf(new Date().getTime()) + String.valueOf(new Random().nextInt(100));
    }
    
    private void showLeaveDialog(){
		
    	// The text depends on the room type: "C" for channels, "G" for group rooms, any other
    	// value for one-to-one rooms.
    	getDialog(null
			, roomType.equals("C") ? "더 이상 해당 채널에서의 대화를 받을 수 없습니다. \n해당 채널을 나가시겠습니까?" : roomType.equals("G") ? "더 이상 대화를 받을 수 없습니다. \n채팅방을 나가시겠습니까?" : "더 이상 상대방의 대화를 받을 수 없습니다. \n채팅방을 나가시겠습니까?"
			, getString(R.string.str_yes),null, getString(R.string.str_no), new DialogActionListener() {
				@Override
				public void action(DialogInterface dialog, String mode, String arg) {
					// Yes leaves the room on the server, deletes local rows and then exits; No
					// does nothing.
					if(mode.equals("positive")){
						leaveRoom();
						handleExit();
					}else if(mode.equals("negative")){
					}
				}
			}).show();
	}
    
    private void showDeleteDialog(){
		
    	// 여기서 전체 삭제
    	getDialog(null
			, "대화방의 대화내용을 삭제하시겠습니까?"
			, getString(R.string.str_yes),null, getString(R.string.str_no), new DialogActionListener() {
				@Override
				public void action(DialogInterface dialog, String mode, String arg) {
					// Yes asks the server to delete the room's messages and clears the local rows;
					// the activity stays open.
					if(mode.equals("positive")){
						sendChatRequest("chat_delete");
						deleteLocalMessages();
					}
				}
			}).show();
	}
    
    /**
     * imgs is a comma-separated list: "a.jpg,b.jpg" with pos 1 opens the viewer on b.jpg. A null
     * or empty string opens nothing.
     */
    protected void openImageViewer(String imgs,int pos) {
    	if(!(imgs==null || imgs.equals(""))){
    		ArrayList<String> imgArray = new ArrayList<String>(Arrays.asList(imgs.split(",")));
			Intent i = new Intent(activity, ImageViewerActivity.class);
			i.putStringArrayListExtra("imgs", imgArray);
			i.putExtra("position", pos);
			startActivity(i);
    	}
	}
    
	@Override
	public void onResponse(HttpRequest request) {
		
	       AppLog.log(request);
	        
	        // Each returned member is passed to GChatService as act_GCHAT_USER. The user rows it
	        // writes can fire the observer, so nicknames and photos fill in on the next refresh.
	        if (request.getPath().equals(Endpoint.GCHAT_MB.toString())) {
	        	JsonNet net = new JsonNet(request.getResponse());
		        ArrayList<GChatUser> infoArray =  net.fromList("items", GChatUser.class);
		        
		        for(int i=0; i< infoArray.size(); i++){
		        	GChatUser user = infoArray.get(i);
		            startService(new Intent("act_GCHAT_USER",null,this,GChatService.class)
		            .putExtra("mb_id", user.getUmb_id())
		            .putExtra("mb_nick", user.getUmb_nick())
		            .putExtra("mb_gender", user.getUmb_gender())
		            .putExtra("mb_photo", user.getUmb_photo()));
		        }
		        
		        // Cleared only after a GCHAT_MB reply, so another member request may start.
		        requesting = false;
	        }else if(request.getPath().equals(Endpoint.GCHAT_HIS.toString())){
	        	AppLog.log(request);
	        	
	        	JsonNet net = new JsonNet(request.getResponse());
		        ArrayList<RequestData> infoArray =  net.fromList("items", RequestData.class);
		        
		        for(int i=0; i< infoArray.size(); i++){
		        	RequestData data = infoArray.get(i);
		            // Every history message is handed over with msg_state "1", unlike sent
		            // messages, whose states "0" and "4" the own-message rows label.
		            startService(new Intent("act_GCHAT_MSG_RECEIVED",null,this,GChatService.class)
		            .putExtra("room_id", data.getTag())
		            .putExtra("msg_id", data.getUrl())
		            .putExtra("msg_type", data.getParams())
		            .putExtra("msg_uid", data.getFiles())
		            .putExtra("msg", data.getMultipart())
		            .putExtra("msg_state", "1")
		            .putExtra("msg_date", data.getMethod())
		            .putExtra("msg_idx", data.getName()));
		        }
	        }
	        return;
	}
	
	//******************************************************
	// RecyclerView Holder
	//******************************************************
    
    public class MessageAdapter  extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {

        public MessageAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public int getItemViewType(int position) {
        	// The cursor must be moved to the row first, because the two reads below use its
        	// current position.
        	moveToPosition(position);
        	
            int uid = getCursor().getInt(getCursor().getColumnIndex("msg_uid"));
            String type = getCursor().getString(getCursor().getColumnIndex("msg_type"));
             
            // msg_type "S" marks a system row, whatever its sender.
            if(type.equals("S")){
            	return 2;
            }

            // msg_uid is read as an int here: 0 means a message by the current user (type 0),
            // anything else another user (type 1).
            if (uid == 0) {
                // If the current user is the sender of the message
            	return 0;
            } else {
                // If some other user sent the message
            	return 1;
            }

        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            RecyclerView.ViewHolder holder;

            // Types 0 and 1 get the own and other layouts; any other value, 2 in practice, gets
            // the system layout.
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_gchat_me, parent, false);
                holder = new MyMessageHolder(view);
            } else if (viewType == 1) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_gchat_other, parent, false);
                holder = new OtherMessageHolder(view);
            }else{
            	view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_gchat_system, parent, false);
                holder = new SystemMessageHolder(view);
            }

            return holder;
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {

            // The room query must also supply the sender's mb_nick and mb_photo columns next to
            // the message columns.
            String msg_id = cursor.getString(cursor.getColumnIndex("msg_id"));
            String msg_type = cursor.getString(cursor.getColumnIndex("msg_type"));
            String msg_uid = cursor.getString(cursor.getColumnIndex("msg_uid"));
            String msg = cursor.getString(cursor.getColumnIndex("msg"));
            String msg_state = cursor.getString(cursor.getColumnIndex("msg_state"));
            String msg_date = cursor.getString(cursor.getColumnIndex("msg_date"));
            
            String mb_nick = cursor.getString(cursor.getColumnIndex("mb_nick"));
            String mb_photo = cursor.getString(cursor.getColumnIndex("mb_photo"));

            String msg_idx = cursor.getString(cursor.getColumnIndex("msg_idx"));
            
            if (holder instanceof MyMessageHolder) {
                MyMessageHolder mholder = (MyMessageHolder) holder;
                
                // IconTextWatcher is added before setText, so it sees the new body text; a
                // recycled holder gets one more watcher on each bind.
                mholder.bodyText.addTextChangedListener(new IconTextWatcher(mholder.itemView
                        .getContext()));
                
                String img_path = "";
                // A body starting with "|image_" is an image message;
                // EmoticonTags.extractImageName gives its path and the text view is hidden.
                if(msg.startsWith("|image_")){
                	img_path = EmoticonTags.extractImageName(msg);
                }
                
                ArrayList<String> imgArray = new ArrayList<String>();
                imgArray.add(img_path.replace("/thumb", ""));
                
                if(img_path.equals("")){
                	mholder.bodyText.setText(msg);
                	mholder.bodyText.setVisibility(View.VISIBLE);
                	mholder.bodyImage.setVisibility(View.GONE);
                }else{
                	mholder.bodyText.setVisibility(View.GONE);
                	mholder.bodyImage.setVisibility(View.VISIBLE);
                	
                	AppLog.log("img_path=>"+img_path);
                	AppImage.loadChatImage(mholder.bodyImage, img_path);
                	final String imagePath = img_path;
                	mholder.bodyImage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							openImageViewer(imagePath, 0);
						}
					});
                }

                // State "0" shows a sending label and "4" a failed label in place of the time;
                // other states show the date stored as "yyyy-MM-dd HH:mm:ss", formatted by
                // DateUtil.
                String msg_date_formatted = msg_state.equals("0") ? "<<전송중>>" : msg_state.equals("4") ? "<<전송실패>>" : DateUtil.formatDate(msg_date, "yyyy-MM-dd HH:mm:ss","yyyy-MM-dd","HH:mm");
                mholder.dateText.setText(msg_date_formatted);
            } else if (holder instanceof OtherMessageHolder) {
            	
            	// A row with no nickname schedules a member lookup for its sender one second
            	// later. Rows bound in the meantime add more lookups, but requestMembers starts no
            	// new request while one is outstanding.
            	if(mb_nick==null || mb_nick.equals("")){
            		Message m = handler.obtainMessage(msgRequestMember);
            		m.obj = msg_uid;
            		handler.sendMessageDelayed(m, 1000);
            	}
            	
                OtherMessageHolder mholder = (OtherMessageHolder) holder;
                mholder.bodyText.addTextChangedListener(new IconTextWatcher(mholder.itemView
                        .getContext()));
                
                String img_path = "";
                if(msg.startsWith("|image_")){
                	img_path = EmoticonTags.extractImageName(msg);
                }
                
                ArrayList<String> imgArray = new ArrayList<String>();
                imgArray.add(img_path.replace("/thumb", ""));
                
                if(img_path.equals("")){
                	mholder.bodyText.setText(msg);
                	mholder.bodyText.setVisibility(View.VISIBLE);
                	mholder.bodyImage.setVisibility(View.GONE);
                }else{
                	mholder.bodyText.setVisibility(View.GONE);
                	mholder.bodyImage.setVisibility(View.VISIBLE);
                	
                	AppLog.log("img_path=>"+img_path);
                	AppImage.loadChatImage(mholder.bodyImage, img_path);
                	final String imagePath = img_path;
                	
                	mholder.bodyImage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							openImageViewer(imagePath, 0);
						}
					});
                }
                
                // Other users' rows always show the formatted time, with no sending or failed
                // labels.
                String msg_date_formatted = DateUtil.formatDate(msg_date, "yyyy-MM-dd HH:mm:ss","yyyy-MM-dd","HH:mm");
                mholder.dateText.setText(msg_date_formatted);
                mholder.nickText.setText(mb_nick);
                
                // Falls back to the default photo when the sender has none; the cleared tag keeps
                // an earlier sender's photo, still loading for this recycled row, out of it.
                if(mb_photo!=null && !mb_photo.equals("")){
                	AppImage.loadTransformedImage(mholder.photoImage, mb_photo, 10);
                }else{
                	mholder.photoImage.setTag(R.id.app_image_key, null);
                	mholder.photoImage.setImageResource(R.drawable.mb_photo);
                }
                
                mholder.photoImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(activity, SubActivity.class);
						i.putExtra("frag", "web");
						i.putExtra("web_url", Endpoint.GCHAT_PROFILE.getUrl());
						// The profile page is opened for the row's sender, passed as umb_id.
						i.putExtra("umb_id", msg_uid);
						startActivity(i);
					}
				});
                
            }else if (holder instanceof SystemMessageHolder) {
            	SystemMessageHolder sholder = (SystemMessageHolder) holder;
            	// System rows show only the message text; date, sender and image columns are not
            	// used.
            	sholder.bodyText.setText(msg);
            }
        }
    }

    /**
     * Holds the body text of a system row.
     */
    public class SystemMessageHolder extends RecyclerView.ViewHolder {
        TextView bodyText;
        
        public SystemMessageHolder(View itemView) {
            super(itemView);

            bodyText = (TextView) itemView.findViewById(R.id.body);
        }
    }
    
    /**
     * Holds the body text, image and date of a message sent by the current user.
     */
    public class MyMessageHolder extends RecyclerView.ViewHolder {
        TextView bodyText;
        ImageView bodyImage;
        TextView dateText;

        public MyMessageHolder(View itemView) {
            super(itemView);

            bodyText = (TextView) itemView.findViewById(R.id.body);
            bodyImage = (ImageView) itemView.findViewById(R.id.body_img);
            dateText = (TextView) itemView.findViewById(R.id.date);
        }
    }

    /**
     * Holds the body, image, date, nickname and photo of a message sent by another user.
     */
    public class OtherMessageHolder extends RecyclerView.ViewHolder {
        TextView bodyText;
        ImageView bodyImage;
        TextView dateText;
        TextView nickText;
        ImageView photoImage;

        public OtherMessageHolder(View itemView) {
            super(itemView);

            bodyText = (TextView) itemView.findViewById(R.id.body);
            bodyImage = (ImageView) itemView.findViewById(R.id.body_img);
            dateText = (TextView) itemView.findViewById(R.id.date);
            nickText = (TextView) itemView.findViewById(R.id.mb_nick);
            photoImage = (ImageView) itemView.findViewById(R.id.mb_photo);
        }
    }
	
}
