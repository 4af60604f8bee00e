/*
 * Keeps a chat message list in which time-line entries are inserted automatically before the first
 * message and between messages created at least five minutes apart. The add overrides and
 * remove(int) route through the checkAddTimeLine helpers, which compare a message with the entry
 * above it and, when needed, insert a formatted TimeLineMessage at the message's position. Removal
 * also drops time lines left directly above the removed message and re-checks the gap that closes.
 * The shared Calendar, formatter and Date fields are reused by every check, and the four format
 * patterns come from string resources read in the constructor.
 */
package com.calraria.myigreens.utils;

import android.content.Context;

import com.calraria.myigreens.R;
import com.calraria.myigreens.model.msg.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

public class MessageTimeLineList extends ArrayList<ChatMessage> {
	
	private static final long serialVersionUID = -1624589199210508537L;
	public static final int day_time_length = 24 * 60 * 60 * 1000;
	/**
	 * 300,000 ms; a gap exactly this long already gets a time line, since only smaller gaps are
	 * skipped.
	 */
	public static final long min_time_inteval = 5 * 60 * 1000; // 5 minutes
	
	private Calendar calendar = Calendar.getInstance();
	private SimpleDateFormat chatTimeLineFormat = new SimpleDateFormat("", Locale.getDefault());
	private Date chatTimeLineDateTemp = new Date();
	
	private final String formatShortTime;
	private final String formatYesterdayTime;
	private final String formatWithYearTime;
	private final String formatWithMonthTime;
	
	@Override
	public boolean add(ChatMessage object) {
		// The new message lands at sizeBeforAdd and is compared with the previous last entry; if a
		// time line is inserted there, the message shifts one place down.
		int sizeBeforAdd = size();
		boolean addState = super.add(object);
		if (addState) {
			ChatMessage message = (sizeBeforAdd > 0) ? get(sizeBeforAdd - 1) : null;
			ChatMessage msgFollow = get(sizeBeforAdd);
			checkAddTimeLine(message, msgFollow, sizeBeforAdd);
		}
		return addState;
	}
	
	@Override
	public void add(int index, ChatMessage object) {
		// An index outside 0..size() is replaced by size()-1, or 0 on an empty list; for example,
		// index 7 on a list of 3 becomes 2, which inserts before the current last entry.
		index = fitIndex(index);
		
		super.add(index, object);
		checkAddTimeLine(index, 1);
	}
	
	@Override
	public boolean addAll(Collection<? extends ChatMessage> collection) {
		if (collection == null || collection.size() <= 0) {
			return false;
		} else {
			int sizeBeforAdd = size();
			
			boolean addState = super.addAll(collection);
			checkAddTimeLine(sizeBeforAdd, size() - sizeBeforAdd);
			return addState;
		}
	}
	
	@Override
	public ChatMessage remove(int index) {
		ChatMessage message;
		if (!isValidIndex(index)) {
			message = null;
		} else {
			// topMsg is read before the removal and bottomMsg after it, so bottomMsgIndex names
			// the entry that slides up into the removed slot.
			int topMsgIndex = index - 1;
			int bottomMsgIndex = index;
			ChatMessage topMsg = safeGet(topMsgIndex);
			message = super.remove(index);
			ChatMessage bottomMsg = safeGet(bottomMsgIndex);
			
			// Time lines directly above the removed message are dropped one by one, moving both
			// indices up; removing A from [T, A, T, B] drops the first T and leaves [T, B].
			while (topMsg instanceof TimeLineMessage) {
				super.remove(topMsgIndex);
				topMsgIndex--;
				bottomMsgIndex--;
				topMsg = safeGet(topMsgIndex);
			}
			// When a real message follows, the gap between it and the entry now above it (null at
			// the top) decides whether a time line is inserted before it.
			if (bottomMsg != null && !(bottomMsg instanceof TimeLineMessage)) {
				checkAddTimeLine(topMsg, bottomMsg, bottomMsgIndex);
			}
		}
		return message;
	}
	
	@Override
	public boolean remove(Object object) {
		int size = size();
		remove(indexOf(object));
		// The result counts the net size change, which includes any time lines removed or inserted
		// by remove(int); an object not in the list gives index -1, and nothing is removed.
		return (size - size()) == 1;
	}
	
	@Override
	@Deprecated
	public boolean addAll(int index, Collection<? extends ChatMessage> collection) {
		if (collection == null || collection.size() <= 0) {
			return false;
		} else {
			boolean result = false;
			
			int bufferSize = size();
			if ((result = super.addAll(index, collection))) {
				checkAddTimeLine(index, size() - bufferSize);
			}
			return result;
		}
	}
	
	@Override
	@Deprecated
	public boolean removeAll(Collection<?> collection) {
		throw new UnsupportedOperationException();
	}
	
	public ChatMessage safeGet(int index) {
		return (index >= 0 && index < size()) ? get(index) : null;
	}
	
	private boolean isValidIndex(int index) {
		return index >= 0 && index < size();
	}
	
	private int fitIndex(int index) {
		if (index < 0 || index > size()) {
			index = size() - 1;
			if (index < 0) {
				index = 0;
			}
		}
		return index;
	}
	
	public MessageTimeLineList(Context context) {
		formatShortTime = context.getString(R.string.chat_msg_format_short_time);
		formatYesterdayTime = context.getString(R.string.chat_msg_format_yesterday_time);
		formatWithYearTime = context.getString(R.string.chat_msg_format_time_with_year);
		formatWithMonthTime = context.getString(R.string.chat_msg_format_time_with_month);
	}
	
	// check add the time line
	private void checkAddTimeLine(int startAddIndex, int addedLenght) {
		// end is the index just past the checked block; it grows by one for every time line
		// inserted inside the block.
		int end = startAddIndex + addedLenght; // when break, is also the last index
		
		ChatMessage preMsg = null;
		
		// find the left item
		for (int i = startAddIndex - 1; i >= 0; i--) {
			// preMsg is the nearest non-null entry above the block, possibly a time line, or null
			// when the block starts at 0.
			if ((preMsg = get(i)) != null) {
				break;
			}
		}
		
		// loop check item
		for (int i = startAddIndex; i < end; i++) {
			ChatMessage msg = get(i);
			if (msg != null) {
				if (checkAddTimeLine(preMsg, msg, i) != null) {
					// timeLine is not null, add a new item to buffer, the max index change
					end++;
					// After the insertion the message sits at i+1, so i skips the new time line
					// and end still covers the shifted block.
					i++;
				}
			}
			preMsg = msg;
		}
		
		// check the last is time line
		ChatMessage bottomMsg = safeGet(end);
		if (bottomMsg != null && !(bottomMsg instanceof TimeLineMessage)) {
			checkAddTimeLine(safeGet(end - 1), bottomMsg, end);
		}
	}
	
	private long safeGetMsgCreateTime(ChatMessage msg, long def) {
		// createtime is in seconds, and multiplying by 1000 gives the milliseconds that Calendar
		// and Date use.
		return msg != null ? msg.getCreatetime() * 1000L : def;
	}
	
	// check the time line and add the time line to list
	private TimeLineMessage checkAddTimeLine(ChatMessage pre, ChatMessage follow, int followPosition) {
		long msgFollowTime = safeGetMsgCreateTime(follow, 0);
		// With no entry above, the previous time defaults to exactly min_time_inteval earlier, so
		// differ equals the threshold and the top message always gets a time line.
		long preMsgTime = safeGetMsgCreateTime(pre, msgFollowTime - min_time_inteval);
		long differ = msgFollowTime - preMsgTime;
		if (differ < min_time_inteval) {
			return null;
		} else {
			// need create time line
			String formatTimeStr;
			
			if (isInToday(msgFollowTime)) {
				formatTimeStr = formatShortTime;
			} else if (isInYesterday(msgFollowTime)) {
				formatTimeStr = formatYesterdayTime;
			} else if (isInCurrentYear(msgFollowTime)) {
				formatTimeStr = formatWithMonthTime;
			} else {
				formatTimeStr = formatWithYearTime;
			}
			TimeLineMessage timeLine = createTimeLine(msgFollowTime, formatTimeStr);
			// super.add bypasses the overridden add, so the insertion triggers no further checks;
			// the follow message moves to followPosition+1.
			super.add(followPosition, timeLine); // add to the follow position
			return timeLine;
		}
	}
	
	private Calendar getCurrentZoneTimeCalendar() {
		// Reuses the shared calendar and resets it to local midnight of the current day, which is
		// the reference point for the today and yesterday checks.
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, 0); // set hour to zero
		calendar.set(Calendar.MINUTE, 0); // set minute to zero
		calendar.set(Calendar.SECOND, 0); // set second to zero
		calendar.set(Calendar.MILLISECOND, 0); // set millions to zero
		return calendar;
	}
	
	// judge a chat time is in today or not
	private boolean isInToday(long time) {
		boolean result = false;
		Calendar cal = getCurrentZoneTimeCalendar();
		// The range runs from midnight today through midnight tomorrow, with both ends included.
		if (time >= cal.getTimeInMillis()) {
			cal.add(Calendar.DAY_OF_YEAR, 1); // add 1 days to tomorrow
			if (time <= cal.getTimeInMillis()) {
				result = true;
			}
		}
		return result;
	}
	
	private boolean isInYesterday(long time) {
		boolean result = false;
		Calendar cal = getCurrentZoneTimeCalendar();
		// The range runs from just after midnight yesterday up to midnight today; an instant at
		// midnight today is caught by isInToday first.
		if (time <= cal.getTimeInMillis()) {
			cal.add(Calendar.DAY_OF_YEAR, -1); // add -1 days to yesterday
			if (time > cal.getTimeInMillis()) {
				result = true;
			}
		}
		return result;
	}
	
	private boolean isInCurrentYear(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		int currentYear = cal.get(Calendar.YEAR);
		cal.setTimeInMillis(time);
		return currentYear == cal.get(Calendar.YEAR);
	}
	
	private TimeLineMessage createTimeLine(long msgCreateTime, String timeForatStr) {
		String timeStr = formatChatTimeLine(msgCreateTime, timeForatStr);
		TimeLineMessage systemInfo = new TimeLineMessage();
		systemInfo.setContent(timeStr);
		// The message's own time, stored in seconds, the same unit getCreatetime is read in.
		systemInfo.setCreatetime(msgCreateTime / 1000);
		return systemInfo;
	}
	
	private String formatChatTimeLine(long time, String format) {
		chatTimeLineFormat.applyPattern(format);
		chatTimeLineDateTemp.setTime(time);
		return chatTimeLineFormat.format(chatTimeLineDateTemp);
	}
	
	/**
	 * Id -1 and type TYPE_LOCAL_MESSAGE mark an entry as a time line rather than a real message.
	 */
	public static class TimeLineMessage extends ChatMessage {
		
		public TimeLineMessage() {
			
		}
		
		@Override
		public long getId() {
			return -1;
		}
		
		@Override
		public int getType() {
			return TYPE_LOCAL_MESSAGE;
		}
	}
}
