/*
 * Lets the user pick a place type from a four-group expandable list and returns that choice to the
 * calling screen as a result. onCreate loads one string array per group into mData, and only then
 * builds the list and its adapter. Clicks on a child in groups 0 and 1, or on group headers 2 and
 * 3, either return at once or first open a dialog that asks for one or two counts. Each path that
 * completes puts a "place" description and the positions into an Intent, sets RESULT_OK and
 * finishes the activity.
 */
package com.grid.client.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.grid.client.R;
import com.grid.client.adapter.ExpandAdapter;

import java.util.ArrayList;
import java.util.List;

public class GetGridUnitPlaceTypeActivity extends ParentActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
	private Button btnBack;
	private ExpandableListView mListView = null;
	private ExpandAdapter mAdapter = null;
	/**
	 * One inner list per group, in the same order as mGroupArrays, holding that group's item
	 * strings. The adapter reads child labels from here through getChild.
	 */
	private List<List<String>> mData = new ArrayList<List<String>>();  
	/**
	 * The array index is the group position, so the click handlers' fixed checks for groups 0 to 3
	 * depend on this order.
	 */
	private int[] mGroupArrays = new int[]{R.array.small_place, R.array.large_place, R.array.house, R.array.village };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before initView so that mData already holds all four groups when the ExpandAdapter
		// is built from it.
		this.initData();
		setCustomContentView(R.layout.get_place_type, "选择场所类型");  
		initView();
	}
	
	private void initView() {
		btnBack = (Button) findViewById(R.id.title_leftButton);
		btnBack.setOnClickListener(this);
		
		mListView = (ExpandableListView) findViewById(R.id.place_type_list);  
		mListView.setDivider(null);
		mListView.setDividerHeight(2);
		mListView.setScrollingCacheEnabled(false);
		mListView.setFadingEdgeLength(0);
		mListView.setCacheColorHint(0xe9e9e9);
		mListView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_task_list_title));
		mListView.setGroupIndicator(getResources().getDrawable(R.drawable.expander_floder));
		// The adapter is given the same list that initData filled.
		mAdapter = new ExpandAdapter(this, mData);
		mListView.setAdapter(mAdapter);   
		mListView.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);    
		mListView.setOnChildClickListener(this);
		mListView.setOnGroupClickListener(this);
	}
	
	/**
	 * Copies each string-array resource into a new list, one per group. With four resource ids,
	 * mData ends up with four lists, and an empty array gives an empty group.
	 */
	private void  initData(){
		for(int i=0;i<mGroupArrays.length;i++){
			List<String> list = new ArrayList<String>();
			String[]  childs = getStringArray(mGroupArrays[i]); 
			for(int j=0;j<childs.length;j++){
				String item = childs[j];
				list.add(item);  
			}
			mData.add(list);  
		} 
	}
	private String[] getStringArray(int resId) {
		return getResources().getStringArray(resId);
	}
	/**
	 * Group 0 prompts for a count on any child. Group 1 prompts only for children 4, 9 and 10 and
	 * returns straight away for its other children. Clicks on children of groups 2 and 3 do
	 * nothing. Returning true marks every child click as handled.
	 */
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		if(groupPosition == 0){
			AlertDialog.Builder customDia = new AlertDialog.Builder(this);
			final View viewDia = LayoutInflater.from(this).inflate(R.layout.input_dialog, null);
			customDia.setTitle("请输入");
			((TextView)viewDia.findViewById(R.id.input_dialog_tv)).setText("容纳人数");
			customDia.setView(viewDia);
			customDia.setPositiveButton("确定", new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EditText et = (EditText)viewDia.findViewById(R.id.input_dialog_et);
					int num1 = 0;
					// Blank or whitespace-only input returns without setting a result, so this
					// screen stays open.
					if(et.getText().toString().trim().length() == 0 )
						return;
					try {
						// The trimmed text is parsed, so " 12" gives 12. A value outside the int
						// range throws here and shows the invalid-input toast instead of a result.
						num1 = Integer.parseInt(et.getText().toString().trim()); 
						Intent intent = new Intent();
						intent.setClass(GetGridUnitPlaceTypeActivity.this, AddGridUnitActivity.class);
						Bundle b = new Bundle();
						// The child label comes from the adapter at the clicked positions, and the
						// parsed count is appended after it. For example, input "12" on a small
						// place ends with "| 容纳人数:12".
						b.putString("place", "小场所(面积小于200m²) " + " |" + mAdapter.getChild(groupPosition, childPosition)+"| 容纳人数:" + num1);
						b.putInt("groupposition", groupPosition);
						b.putInt("childposition", childPosition);
						b.putInt("num1", num1);
						intent.putExtras(b);
						// The caller receives this bundle and this screen closes.
						GetGridUnitPlaceTypeActivity.this.setResult(RESULT_OK, intent);
						GetGridUnitPlaceTypeActivity.this.finish();
					} catch (Exception e) {
						et.setText("");
						Toast.makeText(getApplicationContext(), "输入不合法，请重新输入!", Toast.LENGTH_LONG).show();
					}
				}
			}); 
			customDia.create().show();
		}else if(groupPosition == 1){
			// Each numbered child here gets its own prompt label, but the flow is the same as for
			// group 0. Only the text appended to "place" differs.
			if(childPosition == 4){
				AlertDialog.Builder customDia = new AlertDialog.Builder(this);
				final View viewDia = LayoutInflater.from(this).inflate(R.layout.input_dialog, null);
				customDia.setTitle("请输入");
				((TextView)viewDia.findViewById(R.id.input_dialog_tv)).setText("床位数");
				customDia.setView(viewDia);
				customDia.setPositiveButton("确定", new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditText et = (EditText)viewDia.findViewById(R.id.input_dialog_et);
						int num1 = 0;
						if(et.getText().toString().trim().length() == 0 )
							return;
						try {
							num1 = Integer.parseInt(et.getText().toString().trim()); 
							Intent intent = new Intent();
							intent.setClass(GetGridUnitPlaceTypeActivity.this, AddGridUnitActivity.class);
							Bundle b = new Bundle();
							// Unlike group 0, this appends the raw field text, not the parsed
							// number. For input " 8 ", num1 is 8 but "place" ends with " 8 ".
							b.putString("place", "一定规模的场所(面积大于200m²) " + " |" + mAdapter.getChild(groupPosition, childPosition)+" |床位数:" + et.getText().toString());
							b.putInt("groupposition", groupPosition);
							b.putInt("childposition", childPosition);
							b.putInt("num1", num1);
							intent.putExtras(b);
							GetGridUnitPlaceTypeActivity.this.setResult(RESULT_OK, intent);
							GetGridUnitPlaceTypeActivity.this.finish();
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "输入不合法，请重新输入!", Toast.LENGTH_LONG).show();
							et.setText("");
						}
					}
				});  
				customDia.create().show();
			}else if(childPosition == 9){
				AlertDialog.Builder customDia = new AlertDialog.Builder(this);
				final View viewDia = LayoutInflater.from(this).inflate(R.layout.input_dialog, null);
				customDia.setTitle("请输入");
				((TextView)viewDia.findViewById(R.id.input_dialog_tv)).setText("员工人数");
				customDia.setView(viewDia);
				customDia.setPositiveButton("确定", new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditText et = (EditText)viewDia.findViewById(R.id.input_dialog_et);
						int num1 = 0;
						if(et.getText().toString().trim().length() == 0 )
							return;
						try {
							num1 = Integer.parseInt(et.getText().toString().trim());
							Intent intent = new Intent();
							intent.setClass(GetGridUnitPlaceTypeActivity.this, AddGridUnitActivity.class);
							Bundle b = new Bundle();
							b.putString("place", "一定规模的场所(面积大于200m²) " + " |" + mAdapter.getChild(groupPosition, childPosition)+"| 员工人数:" + et.getText().toString());
							b.putInt("groupposition", groupPosition);
							b.putInt("childposition", childPosition);
							b.putInt("num1", num1);
							intent.putExtras(b);
							GetGridUnitPlaceTypeActivity.this.setResult(RESULT_OK, intent);
							GetGridUnitPlaceTypeActivity.this.finish();
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "输入不合法，请重新输入!", Toast.LENGTH_LONG).show();
							et.setText("");
						}
					}
				});  
				customDia.create().show();
			}else if(childPosition == 10){
				AlertDialog.Builder customDia = new AlertDialog.Builder(this);
				final View viewDia = LayoutInflater.from(this).inflate(R.layout.input_dialog, null);
				customDia.setTitle("请输入");
				((TextView)viewDia.findViewById(R.id.input_dialog_tv)).setText("高度");
				customDia.setView(viewDia);
				customDia.setPositiveButton("确定", new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditText et = (EditText)viewDia.findViewById(R.id.input_dialog_et);
						int num1 = 0;
						if(et.getText().toString().trim().length() == 0 )
							return;
						try {
							num1 = Integer.parseInt(et.getText().toString().trim()); 
							Intent intent = new Intent();
							intent.setClass(GetGridUnitPlaceTypeActivity.this, AddGridUnitActivity.class);
							Bundle b = new Bundle();
							b.putString("place", "一定规模的场所(面积大于200m²) " + " |" + mAdapter.getChild(groupPosition, childPosition)+"| 高度:" +et.getText().toString());
							b.putInt("groupposition", groupPosition);
							b.putInt("childposition", childPosition);
							b.putInt("num1", num1);
							intent.putExtras(b);
							GetGridUnitPlaceTypeActivity.this.setResult(RESULT_OK, intent);
							GetGridUnitPlaceTypeActivity.this.finish();
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "输入不合法，请重新输入!", Toast.LENGTH_LONG).show();
							et.setText("");
						}
					}
				});  
				customDia.create().show();
			}else{
				Intent intent = new Intent();
				intent.setClass(this, AddGridUnitActivity.class);
				Bundle b = new Bundle();
				b.putString("place", "一定规模的场所(面积大于200m²) " + " |" + mAdapter.getChild(groupPosition, childPosition));
				b.putInt("groupposition", groupPosition);
				b.putInt("childposition", childPosition);
				intent.putExtras(b);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		// This point is reached even when a dialog is still open, because the result is only set
		// later from the dialog's button handler.
		return true;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Group headers 2 and 3 open a prompt when clicked. Because this method returns false, the
		// list still expands or collapses the group as usual.
		if(groupPosition == 2){
			AlertDialog.Builder customDia = new AlertDialog.Builder(this);
			final View viewDia = LayoutInflater.from(this).inflate(R.layout.input_dialog2, null);
			customDia.setTitle("请输入");
			((TextView)viewDia.findViewById(R.id.input_dialog_tv1)).setText("层数");
			((TextView)viewDia.findViewById(R.id.input_dialog_tv2)).setText("户数");
			customDia.setView(viewDia);
			customDia.setPositiveButton("确定", new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EditText et1 = (EditText)viewDia.findViewById(R.id.input_dialog_et1);
					EditText et2 = (EditText)viewDia.findViewById(R.id.input_dialog_et2);
					int num1 = 0, num2 = 0;
					// Both fields must be non-blank. If either is empty, nothing is returned.
					if(et1.getText().toString().trim().length() == 0 || et2.getText().toString().trim().length() == 0)
						return;
					try {
						num1 = Integer.parseInt(et1.getText().toString().trim());
						num2 = Integer.parseInt(et2.getText().toString().trim());
						Intent intent = new Intent();
						intent.setClass(GetGridUnitPlaceTypeActivity.this, AddGridUnitActivity.class);
						Bundle b = new Bundle();
						// The extras for this group carry "num1" for floors and "num2" for
						// households, and have no "childposition", because no child was chosen.
						b.putString("place", "住宅楼" + "| 层数" + num1+" |" +" 户数:"+ num2);
						b.putInt("groupposition", groupPosition);
						b.putInt("num1", num1);
						b.putInt("num2", num2);
						intent.putExtras(b);
						GetGridUnitPlaceTypeActivity.this.setResult(RESULT_OK, intent);
						GetGridUnitPlaceTypeActivity.this.finish();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "输入不合法，请重新输入!", Toast.LENGTH_LONG).show();
						et1.setText("");
						et2.setText("");
					}
				}
			}); 
			customDia.create().show();
		}else if(groupPosition == 3){
			AlertDialog.Builder customDia = new AlertDialog.Builder(this);
			final View viewDia = LayoutInflater.from(this).inflate(R.layout.input_dialog, null);
			customDia.setTitle("请输入");
			((TextView)viewDia.findViewById(R.id.input_dialog_tv)).setText("户数");
			customDia.setView(viewDia);
			customDia.setPositiveButton("确定", new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EditText et = (EditText)viewDia.findViewById(R.id.input_dialog_et);
					int num1 = 0;
					if(et.getText().toString().trim().length() == 0)
						return;
					try {
						num1 = Integer.parseInt(et.getText().toString().trim());
						Intent intent = new Intent();
						intent.setClass(GetGridUnitPlaceTypeActivity.this, AddGridUnitActivity.class);
						Bundle b = new Bundle();
						// Only "groupposition" and "num1" are set here. The "place" text uses the
						// untrimmed field contents.
						b.putString("place", "村、组"  + "| 户数:" + et.getText().toString());
						b.putInt("groupposition", groupPosition);
						b.putInt("num1", num1);
						intent.putExtras(b);
						GetGridUnitPlaceTypeActivity.this.setResult(RESULT_OK, intent);
						GetGridUnitPlaceTypeActivity.this.finish();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "输入不合法，请重新输入!", Toast.LENGTH_LONG).show();
						et.setText("");
					}
				}
			}); 
			customDia.create().show();
		}
		// Returning false leaves the default expand and collapse behaviour in place for every
		// group.
		return false;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_leftButton) {
			this.finish();
		} 
	}
}
