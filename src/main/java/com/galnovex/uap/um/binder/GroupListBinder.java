/*
 * Adapts a JSON array of groups, each holding a nested array of child rows, to an expandable
 * floating list view, and binds each row's controls to that data. An inner UMTextBinder holds the
 * bind info, data source and control, and its bind field is read as "groups,children": the first
 * part names the context value with the group array, and the second names each group's child
 * array. dataBinding reads that value, and dataAll parses it into mDataGroup, adds side-bar
 * section entries, restores expansion and sizes the list before the view is notified. For each
 * row, getGroupView or getChildView builds or reuses an XListItemView, binds its nested controls
 * to the row's data and fires onitemcreate when the view defines it.
 */
package com.galnovex.uap.um.binder;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.control.floating.AZGroupList;
import com.galnovex.uap.um.control.floating.FloatingExpBaseListAdapter;
import com.galnovex.uap.um.control.floating.SideBar;
import com.galnovex.uap.um.control.floating.UMFloatingExpandListViewBase;
import com.galnovex.uap.um.control.list.XListItemView;
import com.galnovex.uap.um.core.ActionProcessor;
import com.galnovex.uap.um.core.IUMContextAccessor;
import com.galnovex.uap.um.core.XJSON;
import com.galnovex.uap.um.log.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class GroupListBinder.
 */
@SuppressLint("UseSparseArrays")
public class GroupListBinder extends BaseExpandableListAdapter  implements IBinder, IBinderGroup  {
	
	/**
	 * Holds binders added through the IBinderGroup methods; it is separate from the per-row binder
	 * groups created for each item view.
	 */
	protected SimpleBinderGroup mGroup = new SimpleBinderGroup();
	/** The m data group. */
	protected ArrayList<JSONObject> mDataGroup;
	/** The m view. */
	private  UMFloatingExpandListViewBase mView;
	/** The Constant IDRES. */
	public static final int IDRES = 0x7FF20000;
	/** The Constant IDREVALUE. */
	public static final String IDREVALUE = "*";
	/** The binder. */
	private UMBinder binder = null;
	
	/**
	 * Instantiates a new group list binder.
	 */
	public GroupListBinder(){
		// This constructor leaves the inner binder null, and the bind info, data source, value and
		// setControl methods all call that binder.
		mDataGroup = new ArrayList<JSONObject>();
	}
	/**
	 * Instantiates a new group list binder.
	 *
	 * @param accessor the accessor
	 */
	public GroupListBinder(IUMContextAccessor accessor)
	{ 
		// This constructor leaves mDataGroup null. getGroupCount reports 0 through its catch, and
		// dataAll creates the list on first load.
		binder  = new UMTextBinder(accessor); 
	} 			
	
	/* (non-Javadoc)
	 * @see android.widget.BaseExpandableListAdapter#getGroupCount()
	 */
	@Override
	public int getGroupCount() {
		try{
			return mDataGroup.size();
		}catch(Exception e){
			return 0;
		}
	}
	
	/**
	 * 获取行的位置.
	 *
	 * @param groupPosition 组的位置
	 * @param childPosition 子项的位置
	 * @return the row index
	 */
	public int getRowIndex(int groupPosition,int childPosition)
	{
		// Maps a group and child position to a flat row number in which each group header takes
		// one row before its children; childPosition -1 means the header. With 2 children in group
		// 0 and 3 in group 1, group 1's header is 2 + 1 = 3, its first child is 2 + 0 + 2 = 4, and
		// group 2's header is 2 + (1 + 3) + 1 = 7.
		int rowIndex=0;
		if(groupPosition==0)
		{
			if(childPosition==-1)
			{
//				组项
				rowIndex=rowIndex+0;
			}else
			{
				rowIndex=rowIndex+childPosition+1;
			}
		}else
		{
			for(int i=0;i<groupPosition;i++)
			{
				// Group 0's header row is counted by the +1 and +2 below rather than inside the
				// loop, so i == 0 adds only the children.
				if(i==0)
				{
					rowIndex=rowIndex+getChildrenCount(i); 
				}else
				{
					rowIndex=rowIndex+1+getChildrenCount(i);
				}	
			}
			
			if(childPosition==-1)
			{
//				组项
				rowIndex=rowIndex+1;
			}else
			{
				rowIndex=rowIndex+childPosition+2;
			}
		}
		return  rowIndex ;
	}
	/* (non-Javadoc)
	 * @see android.widget.BaseExpandableListAdapter#getGroup(int)
	 */
	@Override
	public Object getGroup(int groupPosition) {
		//json设置section得值
		if(mView.isShowBar()){
			// When the side bar is shown, the group's JSON gets a "section" key with its side-bar
			// entry before being returned; any exception from the lookup or the put is printed,
			// and the group is still returned.
			try {
				if(SideBar.b.length > 0 && groupPosition < SideBar.b[groupPosition].length()){
					mDataGroup.get(groupPosition).put("section", SideBar.b[groupPosition]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
		// A position past the loaded groups gives null instead of throwing.
		if (groupPosition < mDataGroup.size())
		{
		return mDataGroup.get(groupPosition);
		}
        else{
            return null;
        }
	}

	
	/**
	 * 获得所有的数量（包括header和子项）.
	 *
	 * @return the int
	 */
	public int  getCount() {
	     // Counts one row per group header plus every child, which matches the numbering of
	     // getRowIndex.
	     int count = 0;
	     for (int i=0; i<this.getGroupCount(); i++) {
	       count += this.getChildrenCount(i);
	     }
	     return getGroupCount() + count;
	} 
	
	/** 
     * 根据分类的首字母获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(String section) {
    	if(mDataGroup == null){
    		return 0;
    	}
        // Finds the first group whose "section" equals the given text, using the values that
        // dataAll and getGroup store. optString yields an empty string for a group without one,
        // and -1 means no match.
        for (int i = 0; i < mDataGroup.size(); i++) { 
            String sortStr =  mDataGroup.get(i).optString("section"); 
            if (sortStr.equals(section)) {
                return i;
            }
        }
        
        return -1;
    }
	
	/* (non-Javadoc)
	 * @see android.widget.BaseExpandableListAdapter#getGroupId(int)
	 */
	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, and hasStableIds reports false to match.
		return groupPosition;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
	 */
	
	SparseArray<Boolean> mExp;
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		XListItemView itemView;
		
		// mExp is the view's own expanded-state map; it is fetched once and then updated for every
		// group drawn, so dataAll can keep a collapsed group collapsed after a reload.
		if(mExp == null){
			mExp =  mView.getExpandGroup();;
		}
		mExp.put(groupPosition, isExpanded);
		
		if(convertView == null){
			// A new row is built from item template 0, and its binders go into a SimpleBinderGroup
			// under key 0, which the code below reads back for both new and recycled rows.
			itemView = XListItemView.createGroup(mView, -1, groupPosition, true);
			SparseArray<SimpleBinderGroup> viewlistGroup=  new SparseArray<SimpleBinderGroup>();
			SimpleBinderGroup groupItemA = new SimpleBinderGroup();
			View  groupviewA = mView.getItemView(0, groupItemA, groupPosition);
			
			itemView.addView(groupviewA);
			itemView.setViewMove(groupviewA);
			viewlistGroup.put(0,groupItemA);
			itemView.setTag(null);
			itemView.setBinderGroup(viewlistGroup);
		}else{
			Log.d("getview","use old");
			// A recycled row only has its group index updated and its delete state closed; its
			// binders are reused and rebound below.
			itemView = (XListItemView)convertView;
			itemView.setmGroupIndex((int)groupPosition);
			itemView.closeDeleteStatus();
		}
		SimpleBinderGroup viewlistGroup = itemView.getBinderGroup().get(0) ;
		// Index -1 marks a header, so nested controls get a path without a child part.
		controlDataBinding(itemView, groupPosition, -1);
		runGroup(viewlistGroup , itemView, groupPosition);	
		//处理 onitemcreate 事件
        if (mView.getProperty("onitemcreate")!=null)
        {
             toJSMethodGroup(groupPosition, getGroup(groupPosition));
        }
		return itemView;
	}

	public void controlDataBinding(View view,int groupIndex,int childIndex){
		if(view instanceof IBindingAble){
			IBinder binder =((IBindingAble) view).getBinder();
			// Both timestamps are cast to int; int subtraction wraps, so the logged duration stays
			// correct for short spans.
			int start = (int) System.currentTimeMillis();
			if(binder!=null && binder.getBindInfo()!=null)
			{
				binder.setAutoCollect(true);
				// The adapter's own "groups,children" field supplies the path prefix, and the
				// nested binder's origin field gives the key inside the row.
				String[] bindField = getBindInfo().getBindField().split(",");
				String origin = binder.getBindInfo().getOriginField().trim();
				if(TextUtils.isEmpty(origin) || null == bindField)
				{
					// With no origin field, the nested binder is bound directly to the whole group
					// object.
					String key = binder.getBindInfo().getBindField();
					JSONObject  ggsr = mDataGroup.get(groupIndex);
					XJSON js = new XJSON(new XJSON(ggsr));
					binder.setDataSource(js);
				}else			
				{
					String bindInfo = bindField[0];
					if(childIndex !=-1)
					{
						// Builds a context path such as "list[2].items[5].name" for field
						// "list,items", group 2, child 5 and origin "name", or "list[2].name" for
						// a header. The path is rebuilt from the origin each time, so a recycled
						// view gets the current indexes.
						bindInfo+="["+groupIndex+"]."+bindField[1]+"["+childIndex+"]."+origin;
					}else
					{
						bindInfo+="["+groupIndex+"]."+origin;
					}
					binder.getBindInfo().setBindField(bindInfo);
					// With the path set, the nested binder reads from the view's context instead
					// of the row's JSON.
					binder.setDataSource((IUMContextAccessor)mView.getContext());
				}			
				binder.dataBinding();
			}
			Log.v("GroupListbindr", "组 ："+groupIndex+"，子 ："+childIndex+"用时 ： "+((int) System.currentTimeMillis()-start));
		}
		// Recurses into every descendant, so controls at any depth inside the row are bound.
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view; 
			for(int i = 0; i<group.getChildCount(); i++)
			{
				View childview =  group.getChildAt(i);	
				controlDataBinding(childview, groupIndex,childIndex);
			}
		}
	}
	
	/**
	 * Run child.
	 *
	 * @param viewlistChild listBindGroup
	 * @param itemView listitemview
	 * @param groupPosition the group position
	 * @param childPosition the child position
	 */
	public void runChild(SimpleBinderGroup viewlistChild , XListItemView itemView , int groupPosition, int childPosition){
		Iterator<IBinder> iterator = viewlistChild.values().iterator();
		while (iterator.hasNext() ) {
			IBinder mBinder = iterator.next(); 
			if(mBinder==null){ 
				continue;
			}
			
			JSONArray  json = null;
			JSONObject  json2 = null;
			try {
				// Gives each binder of a child row the child's JSON object, taken from position
				// childPosition in the group array named by the second bind-field part. On a
				// JSONException the binder keeps its earlier source.
				String value =binder.getBindInfo().getBindField();
				String[] bindInfolist = value.split(",");
				String tt = bindInfolist[1];
				json = (JSONArray) mDataGroup.get(groupPosition).get(tt); 
				json2 = json.getJSONObject(childPosition);  
				mBinder.setDataSource(new XJSON(json2)); 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Binders without a control are skipped. Each other binder binds and is attached to
			// its control, where controlDataBinding later finds it through getBinder.
			View control = mBinder.getControl();
			if (control == null)
				continue;
			mBinder.dataBinding();
			if (control instanceof IBindingAble) {
				((IBindingAble)control).setBinder(mBinder);
			} 
		} 
	}
	
	/**
	 * Run group.
	 *
	 * @param viewlistGroup list binder group
	 * @param itemView list item view
	 * @param groupPosition the group position
	 */
	public void runGroup( SimpleBinderGroup viewlistGroup,XListItemView itemView , int groupPosition){
		Iterator<IBinder> iterator = viewlistGroup.values().iterator();
		while (iterator.hasNext() ) {
			IBinder mBinder = iterator.next(); 
			if(mBinder==null){
				continue;
			}
			// getGroup also refreshes the "section" key when the side bar is shown, so header
			// binders see that key.
			mBinder.setDataSource(new XJSON((JSONObject) getGroup(groupPosition))); 
			View control = mBinder.getControl();
			if (control == null)
				continue;
			
			mBinder.dataBinding();
			if (control instanceof IBindingAble) {
				((IBindingAble)control).setBinder(mBinder);
			} 
		}
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		JSONArray  jsonArr = null;
		String value =binder.getBindInfo().getBindField();
		String[] bindInfolist = value.split(",");
		// A group without the child key, or whose value there isn't an array, counts as having no
		// children, and getRowIndex and getCount rely on that count.
		try { 
			String s = bindInfolist[1]; 
			jsonArr = mDataGroup.get(groupPosition).getJSONArray(s); 
		} catch (JSONException e) { 
			e.printStackTrace();
			return 0;
		}
		int res = jsonArr.length(); 
		return res;
	}

	/* (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getChild(int, int)
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) { 
		JSONArray  jsonArr = null;
		JSONObject jsonObject = null;
		String value =binder.getBindInfo().getBindField();
		String[] bindInfolist = value.split(",");
		try { 
			String s = bindInfolist[1]; 
			// Child position -1 returns the group's whole child array; a missing key or index
			// returns null.
			if (childPosition == -1)
		     { 
			  return mDataGroup.get(groupPosition).getJSONArray(s); 
		     }else
		     {
		    jsonObject = mDataGroup.get(groupPosition).getJSONArray(s).getJSONObject(childPosition); 
		     }
		} catch (JSONException e) { 
			e.printStackTrace();
			return null;
		}
		return jsonObject;  
	}

	/* (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getChildId(int, int)
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/* (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		XListItemView itemView; ;
		
		 if (convertView == null )
		 { 
			// Child rows use item template 1 and the same key-0 binder layout as group rows.
			itemView=XListItemView.createGroup(mView, -1, groupPosition, false);
			SparseArray<SimpleBinderGroup> viewlistGroup=  new SparseArray<SimpleBinderGroup>();
			SimpleBinderGroup groupItemA = new SimpleBinderGroup();
			View  groupviewA = mView.getItemView(1, groupItemA, groupPosition);
			itemView.addView(groupviewA);
			itemView.setViewMove(groupviewA);
			viewlistGroup.put(0, groupItemA);
			itemView.setTag(null);
			itemView.setBinderGroup(viewlistGroup);
		}else{
			Log.d("getview","use old");
			itemView = ((XListItemView)convertView);
			((XListItemView)convertView).closeDeleteStatus();
		}
//		gid 是组编号   iid为组内子项编号
		itemView.setGroupIndex((int) groupPosition, (int) childPosition);
		SimpleBinderGroup viewlistChild = itemView.getBinderGroup().get(0);
		//遍历ChildView，为第一组的赋值
		controlDataBinding(itemView, groupPosition, childPosition);
		runChild(viewlistChild, itemView, groupPosition, childPosition); 
	    //处理 onitemcreate 事件
        if (mView.getProperty("onitemcreate")!=null)
        {
        	// The event carries the child's JSON object, or null when getChild can't find it.
        	toJSMethodChild(groupPosition, childPosition, getChild(groupPosition, childPosition)); 
        }
		return itemView;
	}

	/* (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#hasStableIds()
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/* (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	 
	/* (non-Javadoc)
	 * @see com.galnovex.uap.um.binder.IBinder#setControl(android.view.View)
	 */
	@Override
	public void setControl(View control) {
		// Accepts either the AZGroupList wrapper, whose inner list view is then used, or the list
		// view itself. The inner binder keeps the control as passed, so getControl returns the
		// wrapper.
		if (control instanceof AZGroupList) {
			mView = ((AZGroupList) control).getListView();
		}else{
		    mView = (UMFloatingExpandListViewBase) control;
		}
		// The list view gets a FloatingExpBaseListAdapter that wraps this object, rather than this
		// object itself.
		FloatingExpBaseListAdapter adapter = new FloatingExpBaseListAdapter(this);
	   
		mView.setAdapter(adapter);
		binder.setControl(control);
	}
	
	/**
	 * Data all.
	 *
	 * @param jsonData the json data
	 * @throws JSONException the jSON exception
	 */
	public void dataAll(String jsonData) throws JSONException {
		if(mDataGroup == null){
			mDataGroup = new ArrayList<JSONObject>();
		}
		JSONArray   listitem = new JSONArray(jsonData);
		// An empty array only clears the groups; expansion and height are left as they were.
		if(listitem.length() ==0){
			//当某些集合数据为空时，数据绑定当其他食物部分不刷新数据
			mDataGroup.clear();
		}else{
			mDataGroup.clear();
			JSONObject  js =null;
			for (int i=0;i<listitem.length();i++){
				js = listitem.getJSONObject(i); 
				// 设置section得值，方便回传索引
				if(i < SideBar.b.length){
					js.put("section", SideBar.b[i]);
				}
				mDataGroup.add(js);
			} 
			
			//如果当前折叠，不展开
	        if(mExp==null){
	              mExp =  mView.getExpandGroup();
	         }
			boolean isshrinklist = mView.isIsshrinklist();	
			for (int i = 0; i < getGroupCount() ; i++) {
	        	// A group with no recorded state is treated as expanded unless the view is
	        	// collapsed. A group is expanded when that state is true or when the list isn't
	        	// shrinkable. With a shrinkable, uncollapsed list, an unseen group 3 opens while
	        	// group 1, recorded as collapsed, stays closed.
	        	boolean isexpand = mExp.get(i, !mView.isCollapsed());
	        	if(isexpand || !isshrinklist){
	        		mView.expandGroup(i);
	        	}	
			}
			//如果自适应高度存在时，需要从新设置高度
			if(mView.getAdaptiveHeight()){
				getAdatperHeight(mView);
			}
		}			
	}
	
	/**
	 * 按组和子项模板的高度计算并设置列表的总高度.
	 *
	 * @param mGroupListForm the m group list form
	 */
	private void getAdatperHeight(UMFloatingExpandListViewBase mGroupListForm)
	{
		// Sizes the list so every row shows: group template height times group count plus child
		// template height times child count, for example 40 × 3 + 60 × 5 = 420.
		int groupcount=getGroupCount();
		int childcount=0;
		int groupheight=0;		
		int childheight=0;
		int setheight=0;
		for (int i = 0; i < groupcount ; i++) {
			childcount+= getChildrenCount(i);
        }
		
		View itemA = mGroupListForm.getItemView(0 , new SimpleBinderGroup(), 0);
		View itemB = mGroupListForm.getItemView(1 , new SimpleBinderGroup(), 1);
		groupheight=viewAdapterHeight(itemA);
		groupheight= groupheight* groupcount;
		childheight=viewAdapterHeight(itemB);	
		childheight= childheight*childcount;
		setheight=groupheight+childheight;
		// Only a positive total is applied. Layout constants such as WRAP_CONTENT are negative and
		// enter the sum unchanged.
		if(setheight > 0){
			// Adds the header view's own height when there are two header views and mHeader is
			// set.
			setheight =mGroupListForm.getHeaderViewsCount()==2&& mGroupListForm.getmHeader() != null? setheight+mGroupListForm.getmHeader().getLayoutParams().height:setheight;
			mGroupListForm.setRealHeight(setheight);
			((FrameLayout)mGroupListForm.getParent()).getLayoutParams().height=setheight;
	    	mGroupListForm.requestLayout();
		} 
	}
	
	/**
	 * ViewAdapterHeight
	 *
	 * @param view the view
	 * @return the int
	 */
	public int  viewAdapterHeight (View view )
	{
		ViewGroup       parentView = null;
		// Returns the height as set in the layout parameters, which is a negative constant for
		// MATCH_PARENT or WRAP_CONTENT rather than a measured size.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (view instanceof ViewGroup)
		{
		  parentView = (ViewGroup) view; 
		  params =   parentView.getLayoutParams();
		}
     return params.height;
		
	}
	
	/**
	 * 子项创建事件
	 *1,区分组还是子项 不同多处理事件 2，传值，组索引 子项索引
	 * @param groupPosition
	 * @param childPosition
	 */
	private void toJSMethodChild(int groupPosition, int childPosition, Object rowRecord) {
		// Sends {itemtype "child", row, childindex, groupindex} under the "event" argument as
		// onitemcreate through the view's control.
		UMEventArgs arg =  ActionProcessor.getUMEventArgs(mView);
		JSONObject paramter =  new JSONObject();
		
		try {
			paramter.put("itemtype", "child");
			paramter.put("row", rowRecord);
			paramter.put("childindex", (int)childPosition);
			paramter.put("groupindex", (int)groupPosition);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		arg.put("event", paramter);
		mView.getmControl().onEvent("onitemcreate",mView,arg); 
	}
	
	/**
	 * 组项创建事件
	 *1,区分组还是子项 不同多处理事件 2，传值，组索引
	 * @param groupPosition
	 */
	private void toJSMethodGroup(int groupPosition,  Object rowRecord) 
	{
		// Matches the child event, but with itemtype "group" and no child index.
		UMEventArgs arg =  ActionProcessor.getUMEventArgs(mView);
		JSONObject paramter =  new JSONObject();
		
		try {
			paramter.put("itemtype", "group");
			paramter.put("row", rowRecord);
			paramter.put("groupindex", (int)groupPosition);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		arg.put("event", paramter);
		    mView.getmControl().onEvent("onitemcreate",mView,arg); 
	 
	}

	/* (non-Javadoc)
	 * @see com.galnovex.uap.um.binder.IBinder#setBindInfo(com.galnovex.uap.um.binder.BindInfo)
	 */
	@Override
	public void setBindInfo(BindInfo value) {
		binder.setBindInfo(value);
	}

	/* (non-Javadoc)
	 * @see com.galnovex.uap.um.binder.IBinder#getBindInfo()
	 */
	@Override
	public BindInfo getBindInfo() { 
		return binder.getBindInfo();
	}

	/* (non-Javadoc)
	 * @see com.galnovex.uap.um.binder.IBinder#setDataSource(com.galnovex.uap.um.core.IUMContextAccessor)
	 */
	@Override
	public void setDataSource(IUMContextAccessor value) {
		binder.setDataSource(value);
	}

	/* (non-Javadoc)
	 * @see com.galnovex.uap.um.binder.IBinder#getDataSource()
	 */
	@Override
	public IUMContextAccessor getDataSource() { 
		return binder.getDataSource();
	}

	/* (non-Javadoc)
	 * @see com.galnovex.uap.um.binder.IBinder#getControl()
	 */
	@Override
	public View getControl() { 
		if (binder==null)
			return null;
		return binder.getControl();
	}

	/* (non-Javadoc)
	 * @see com.galnovex.uap.um.binder.IBinder#getValue()
	 */
	@Override
	public Object getValue() {
		try
		{
			// Only the first part of a "groups,children" field names the context value; a field
			// without a comma is used whole. Any failure here, such as a missing data source, is
			// rethrown as a RuntimeException that names the field.
			String value =binder.getBindInfo().getBindField();
			String[] bindInfolist = value.split(",");
			if (bindInfolist.length>1) 
				value = bindInfolist[0];
			else
			   value =binder.getBindInfo().getBindField();
			Object res = getDataSource().getUMContext().getString(value);
			return res;
		} catch(Exception e)
		{
			String msg = "绑定信息错误 - "+binder.getBindInfo().getBindField()+"["+e.getMessage()+"]"; 
			throw new RuntimeException(msg);
		}
	} 
	
	/* (non-Javadoc)
	 * @see com.galnovex.uap.um.binder.IBinder#dataBinding()
	 */
	@Override
	public void dataBinding() {
		// A JSON parse error is printed, and the list is still notified, so it redraws with
		// whatever mDataGroup held after the failed parse.
		String value =getValue ().toString();
		try {
			dataAll(value);
		} catch (JSONException e) { 
			e.printStackTrace();
		}
		this.notifyDataSetChanged();
	}

	/* (non-Javadoc)
	 * @see com.galnovex.uap.um.binder.IBinder#dataCollect()
	 */
	@Override
	public void dataCollect() {

	}

	/* (non-Javadoc)
	 * @see com.galnovex.uap.um.binder.IBinder#isAutoCollect()
	 */
	@Override
	public boolean isAutoCollect() {
		return mIsAutoCollect;
	}

	/* (non-Javadoc)
	 * @see com.galnovex.uap.um.binder.IBinder#setAutoCollect(boolean)
	 */
	@Override
	public void setAutoCollect(boolean value) {
		mIsAutoCollect = value;
	}

	/**
	 * Starts as true; controlDataBinding also sets each nested binder to auto-collect.
	 */
	private boolean mIsAutoCollect = true;
	

	/* (non-Javadoc)
	 * @see com.galnovex.uap.um.binder.IBinderGroup#addBinderToGroup(com.galnovex.uap.um.binder.IBinder)
	 */
	@Override
	public void addBinderToGroup(IBinder binder) {
		mGroup.addBinderToGroup(binder);
		
	}

	/* (non-Javadoc)
	 * @see com.galnovex.uap.um.binder.IBinderGroup#addBinderToGroup(int, com.galnovex.uap.um.binder.IBinder)
	 */
	@Override
	public void addBinderToGroup(int flag, IBinder binder) { 
		// The flag has no effect on placement; the binder goes into mGroup.
		addBinderToGroup(binder);
	}

	/* (non-Javadoc)
	 * @see com.galnovex.uap.um.binder.IBinderGroup#bindingAll()
	 */
	@Override
	public void bindingAll() {
		mGroup.bindingAll();
	}

	/* (non-Javadoc)
	 * @see com.galnovex.uap.um.binder.IBinderGroup#collectAll()
	 */
	@Override
	public void collectAll() {
		
	}

	/* (non-Javadoc)
	 * @see com.galnovex.uap.um.binder.IBinderGroup#values()
	 */
	@Override
	public Collection<IBinder> values() { 
		return mGroup.values();
	}

    /* (non-Javadoc)
     * @see com.galnovex.uap.um.binder.IBinder#dataCollect(java.lang.String)
     */
    @Override
    public void dataCollect(String expression) {
    }
	 
}
