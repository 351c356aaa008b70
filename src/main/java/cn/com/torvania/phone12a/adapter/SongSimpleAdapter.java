/*
 * Song-list adapter that adds nothing to SimpleAdapter: each row binds the values under the "from"
 * keys to the views in "to".
 */
package cn.com.torvania.phone12a.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 歌曲列表适配器, 把 songID、singerName、songName 绑定到 R.layout.song_item
 */
public class SongSimpleAdapter extends SimpleAdapter {

	public SongSimpleAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
