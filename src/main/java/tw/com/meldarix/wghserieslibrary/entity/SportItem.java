/*
 * Holds one sport item's id, name, class, calorie coefficient, image reference and sort order as a
 * plain mutable object with getters and setters; it is not Parcelable.
 */
package tw.com.meldarix.wghserieslibrary.entity;

public class SportItem {
	int _sportItemId;
	String _itemId;
	String _itemName;
	int _classId;//類別
	/**
	 * Stored as given; nothing in this class multiplies it or checks its range.
	 */
	float _cofficient;//消耗卡路里率
	String _itemImg;//照片
	int _itemOrder;//排序

	/**
	 * Leaves _sportItemId at 0; it is only set through setSportItemId, so an item built here has
	 * no row id until that is called.
	 */
	public SportItem(String itemId, String itemName, int classId, float cofficient, String itemImg, int itemOrder){
		this._itemId = itemId;
		this._itemName = itemName;
		this._classId = classId;
		this._cofficient = cofficient;
		this._itemImg = itemImg;
		this._itemOrder = itemOrder;
	}
	
	public int getSportItemId(){
		return _sportItemId;
	}

	public void setSportItemId(int id){
		_sportItemId = id;
	}
	public String getItemId(){
		return _itemId;
	}

	public void setItemId(String ItemId){
		this._itemId = ItemId;
	}
	
	public String getItemName(){
		return _itemName;
	}

	public void setItemName(String ItemName){
		this._itemName = ItemName;
	}
	
	public int getClassId(){
		return _classId;
	}

	public void setClassId(int ClassId){
		this._classId = ClassId;
	}
	
	public float getCofficient(){
		return _cofficient;
	}

	public void setCofficient(float Cofficient){
		this._cofficient = Cofficient;
	}

	public String getItemImg(){
		return _itemImg;
	}

	public void setItemImg(String ItemImg){
		this._itemImg = ItemImg;
	}
	
	public int getItemOrder(){
		return _itemOrder;
	}

	public void setItemOrder(int ItemOrder){
		this._itemOrder = ItemOrder;
	}
}
