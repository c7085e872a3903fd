/*
 * Search screen that lists either the stored search history or fixed suggestion arrays in a
 * ListView through SearchListAdapter. History is a single preference string under "search_history"
 * with entries joined by "|": saveHistory appends to it, analyzeHistorySP splits it back into
 * entries, and delectHistory clears it. Every list change creates a new list field, fills it
 * through initData and attaches a new adapter, and the delete-history row is visible only while
 * non-empty history is shown.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalvodor.adapter.SearchListAdapter;
import com.dalvodor.data.StaticData;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchGoodsActivity extends Activity implements View.OnClickListener{
    private ListView listView;
    private LinearLayout ly_delect_history;
    private ImageView search,back;
    private EditText editText;
    private SearchListAdapter adapter;
    private ArrayList<HashMap<String, Object>> list;
    
    private String[] history={"华为","星辰","苹果","恒大球衣"};
    private String[] tips1={"华为1","星辰1","苹果1","恒大球衣1", "苹果1","恒大球衣1"};
    private String[] tips2={"华为2","星辰2","苹果2","恒大球衣2", "星辰2","苹果2","恒大球衣2"};
    private String[] tips3={"华为3","星辰3","苹果3","恒大球衣3","恒大球衣3"};
    
    
    /**
     * Appends one map per string, keyed "item_tv_nameTextView", to the current list field and
     * returns that same list; callers assign a new list first, otherwise entries would pile up.
     */
    private ArrayList<HashMap<String, Object>> initData(String[] string) {
	if (string.length != 0) {
	for (int i = 0; i < string.length; i++) {
	    HashMap<String, Object> map = new HashMap<String, Object>();

	    map.put("item_tv_nameTextView", string[i]);
	    list.add(map);
	    }
	} 
	return list;
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_search_goods);
	search = (ImageView) findViewById(R.id.iv_searchgoods_search);
	back = (ImageView) findViewById(R.id.iv_searchgoods_back);
	editText = (EditText) findViewById(R.id.ed_searchgoods);
	listView = (ListView) findViewById(R.id.list_searchgoods);
	ly_delect_history = (LinearLayout) findViewById(R.id.ly_delect_history);
	back.setOnClickListener(this);
	search.setOnClickListener(this);
	ly_delect_history.setOnClickListener(this);
	
	historyTip(analyzeHistorySP());
	
	    editText.addTextChangedListener(new TextWatcher() {
			private String temp;
			@Override
			 public void onTextChanged(CharSequence s, int arg1,
					int arg2, int arg3) {
				// The typed text picks the list: exactly "1", "2" or "3" shows the matching tips
				// array, an empty box brings the history back, and any other text shows tips1.
				temp = "" + s;
				if(temp.equals("1"))
				{
					autoTip(tips1);
				}else if(temp.equals("2"))
				{
					autoTip(tips2);
				}else if(temp.equals("3"))
				{
					autoTip(tips3);
				}else if(temp.equals(""))
				{
					historyTip(analyzeHistorySP());
				}
				else
				{
					autoTip(tips1);
				}
				}
			@Override
			 public void beforeTextChanged(CharSequence arg0,
					int arg1, int arg2, int arg3) {
				 
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				 
			}
		});
	    
	    
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.iv_searchgoods_search:
	    saveHistory();
	    break;
	case R.id.iv_searchgoods_back:
	    finish();
	    break;
	case R.id.ly_delect_history:
	    delectHistory();
	    break;
	default:
	    break;
	}

    }
    public void autoTip(String[] string)
    {
	list=new ArrayList<HashMap<String,Object>>();
	initData(string);
	ly_delect_history.setVisibility(View.GONE);
	adapter = new SearchListAdapter(this, list, editText);
	
	listView.setAdapter(adapter);
    }
    public void historyTip(String[] string)
    {
	// With no history the list is emptied and the delete row ends up hidden, because the GONE that
	// follows overrides the VISIBLE call before it.
	if (string.length != 0) {
	    list=new ArrayList<HashMap<String,Object>>();
	    initData(string);
	    ly_delect_history.setVisibility(View.VISIBLE);
	    adapter = new SearchListAdapter(this, list, editText);
	    
	    listView.setAdapter(adapter);
	} else {
	    list=new ArrayList<HashMap<String,Object>>();
	    String[] strings = {};
	    initData(strings);
	    ly_delect_history.setVisibility(View.VISIBLE);
	    adapter = new SearchListAdapter(this, list, editText);
	    listView.setAdapter(adapter);
	    ly_delect_history.setVisibility(View.GONE);
	}
    }
    public void delectHistory()
    {
	list=new ArrayList<HashMap<String,Object>>();
	adapter = new SearchListAdapter(this, list, editText);
	listView.setAdapter(adapter);
	ly_delect_history.setVisibility(View.GONE);
	StaticData.setSPData(this, "search_history", "");
    }
    public void saveHistory()
    {
	if(!editText.getText().toString().equals(""))
	{//把editTect的记录存到SP中，但格式要特殊处理下，例如为了存多个字符串，使用用"|"分割的方式进行存储，例如string1|string2|string3|string4
	    // Appends "|" plus the text to the stored value, so the first save onto an empty string
	    // gives "|abc" and a second gives "|abc|def"; an empty box saves nothing.
	    StaticData.setSPData(this, "search_history", StaticData.getSPData(this, "search_history")+"|"+editText.getText().toString());
	}
    }
    
    public String[]  analyzeHistorySP()
    {
	String[] strings;
	String string=StaticData.getSPData(this, "search_history");
	// A leading "|" yields an empty first piece, dropped by splitting again from the second
	// character: "|abc|def" becomes ["abc", "def"]. An empty stored string splits into one empty
	// piece and gives an empty array, which makes historyTip hide the delete row.
	String[] string2=string.split("\\|");
	if (string2[0].equals("")&&string2.length!=1) {
	    String string3=string.substring(1,string.length());
	    strings=string3.split("\\|");
	}else if (string2[0].equals("")&&string2.length==1) {
	    strings = new String[0];
	}
	else {
	    strings=string.split("\\|");
	}
	return strings;
    }
	    
}
