package com.sina.mail.model;

/**
 * An image shown by the client, kept in t_display: the splash image (position Splash) or a banner
 * of the mail list (any other position). link is opened when it is clicked.
 */
public class Display {

	private int id;
	private int position;
	private int hidden;
	private String image;
	private String link;

	/**
	 * Position of the splash image.
	 */
	public static final int Splash = 1;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getHidden() {
		return hidden;
	}

	public void setHidden(int hidden) {
		this.hidden = hidden;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
