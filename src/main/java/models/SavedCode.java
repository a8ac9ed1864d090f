package models;

//Represents one saved object of button name and IR code data of type integer
public class SavedCode {
	private int code;
	private String title; 
	/**
	 * Only title and code have setters, so button_id stays as given at construction.
	 */
	private String button_id;

	public SavedCode(int code, String title, String button_id) {
		this.code = code;
		this.title = title;
		this.button_id = button_id;
	}
	public int getCode() {
		return code;
	}
	public String getTitle() {
		return title;
	}
	public String getButtonId() {
		return button_id;
	}
	public void setTitle(String title){
		this.title = title;
	}
	
	public void setCode(int code) {
		this.code = code;
	}
}
