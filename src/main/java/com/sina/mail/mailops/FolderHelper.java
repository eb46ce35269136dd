/*
 * Builds the fixed list of system folders and gives each folder a drawable that depends on the
 * current skin. getDefaultFolders creates eight folders with fixed fids, and addDiskFolder can
 * insert a ninth with fid -9221 at index 1. Both finish by calling setFolderIcons over the whole
 * list, so the fid cases there must cover every fid created here. An icon is picked by fid first
 * and can then be replaced by the folder-name check.
 */
package com.sina.mail.mailops;

import android.content.Context;

import com.sina.mail.R;
import com.sina.mail.model.Folder;
import com.sina.mail.model.FolderFlag;
import com.sina.mail.storage.AppSettings;
import com.sina.mail.style.ThemeManager;
import com.sina.mail.utils.PhoneValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * Icons depend on the getSkinIndex() setting, and the fids checked here must match the ones
 * created in getDefaultFolders and addDiskFolder.
 */
public final class FolderHelper {
	/**
	 * Changes the Folder objects in place and returns nothing; a null list or null context leaves
	 * everything as it was. Skin indices LIULIAN, CHUNYI and HUAIXI share one icon set, while BLUE
	 * and any unknown index fall through to the blue set.
	 */
	public static void setFolderIcons(Context context, List<Folder> folders) {
		if (folders==null||context==null) return;
		switch(new AppSettings(context).getSkinIndex()){
		case ThemeManager.LIULIAN_INDEX:
		case ThemeManager.CHUNYI_INDEX:
		case ThemeManager.HUAIXI_INDEX:
			for(int i=0;i<folders.size();i++){
				 Folder nf = folders.get(i);
				 switch(nf.getFid()){
				 	case -9221:nf.setIcon(R.drawable.liulian_menu_icon_inbox);break;
				    case 0: nf.setIcon(R.drawable.liulian_menu_icon_all);break;
					case 1: nf.setIcon(R.drawable.liulian_menu_icon_inbox);break;
					case 2: nf.setIcon(R.drawable.liulian_menu_icon_drafts);break;
					case 3: nf.setIcon(R.drawable.liulian_menu_icon_sent);break;
					case 4: nf.setIcon(R.drawable.liulian_menu_icon_deleted);break;
					case 5: nf.setIcon(R.drawable.liulian_menu_icon_garbage);break;
					case 6: nf.setIcon(R.drawable.liulian_menu_icon_subscribe);break;
					case 70: nf.setIcon(R.drawable.liulian_menu_icon_star);break;
					default: nf.setIcon(R.drawable.liulian_menu_icon_customer);break;
				 }
				 // This runs after the fid switch, so a folder whose name passes
				 // isCollectionFolderName gets the collection icon whatever its fid, system fids
				 // included.
				 if (PhoneValidator.isCollectionFolderName(nf.getFname())){
					 nf.setIcon(R.drawable.liulian_menu_icon_collection);
				 }
			}
			break;
		case ThemeManager.BLUE_INDEX:
		default: 
			for(int i=0;i<folders.size();i++){
				 Folder nf = folders.get(i);
				 switch(nf.getFid()){
				 	case -9221:nf.setIcon(R.drawable.blue_menu_icon_pang);break;
				    case 0: nf.setIcon(R.drawable.blue_menu_icon_all);break;
					case 1: nf.setIcon(R.drawable.blue_menu_icon_inbox);break;
					case 2: nf.setIcon(R.drawable.blue_menu_icon_drafts);break;
					case 3: nf.setIcon(R.drawable.blue_menu_icon_sent);break;
					case 4: nf.setIcon(R.drawable.blue_menu_icon_deleted);break;
					case 5: nf.setIcon(R.drawable.blue_menu_icon_garbage);break;
					case 6: nf.setIcon(R.drawable.blue_menu_icon_subscribe);break;
					case 70: nf.setIcon(R.drawable.blue_menu_icon_star);break;
					default: nf.setIcon(R.drawable.blue_menu_icon_customer);break;
				 }
				 if (PhoneValidator.isCollectionFolderName(nf.getFname())){
					 nf.setIcon(R.drawable.blue_menu_icon_collection);
				 }
			}
		}
		
	}
	
	/**
	 * Returns a new mutable ArrayList in display order: inbox 1, starred 70, drafts 2, sent 3,
	 * subscribed 6, trash 4, junk 5, all 0. The context must be non-null, because getString is
	 * called on it before setFolderIcons can check it.
	 */
	public static List<Folder> getDefaultFolders(Context context) {
		List<Folder> folders = new ArrayList<Folder>();
		Folder inbox = new Folder();
		inbox.setFid(1);
		inbox.setFname(context.getString(R.string.inbox));
		inbox.setFlags(createSystemFlag());
		inbox.setColor("000000ffffff");
		folders.add(inbox);

		Folder starred = new Folder();
		starred.setFid(70);
		starred.setFname(context.getString(R.string.mail_star));
		starred.setFlags(createSystemFlag());
		starred.setColor("000000ffffff");
		folders.add(starred);

		Folder drafts = new Folder();
		drafts.setFid(2);
		drafts.setFname(context.getString(R.string.mail_drafts));
		drafts.setFlags(createSystemFlag());
		drafts.setColor("000000ffffff");
		folders.add(drafts);

		Folder sent = new Folder();
		sent.setFid(3);
		sent.setFname(context.getString(R.string.mail_sent));
		sent.setFlags(createSystemFlag());
		sent.setColor("000000ffffff");
		folders.add(sent);

		Folder subscribe = new Folder();
		subscribe.setFid(6);
		subscribe.setFname(context.getString(R.string.mail_subscribed));
		subscribe.setFlags(createSystemFlag());
		subscribe.setColor("000000ffffff");
		folders.add(subscribe);
		// add trash

		Folder trash = new Folder();
		trash.setFid(4);
		trash.setFname(context.getString(R.string.mail_removed));
		trash.setFlags(createSystemFlag());
		trash.setColor("000000ffffff");
		folders.add(trash);
		// add spam
		Folder junk = new Folder();
		junk.setFid(5);
		junk.setFname(context.getString(R.string.mail_junk));
		junk.setFlags(createSystemFlag());
		junk.setColor("000000ffffff");
		folders.add(junk);

		Folder all = new Folder();
		all.setFid(0);
		all.setFname(context.getString(R.string.mail_all));
		all.setFlags(createSystemFlag());
		all.setColor("000000ffffff");
		folders.add(all);
		
		setFolderIcons(context,folders);
		return folders;
	}

	/**
	 * Each call makes a new FolderFlag, so the system folders never share a flag object and
	 * changing one folder's flags leaves the others alone.
	 */
	private static FolderFlag createSystemFlag() {
		FolderFlag sfv = new FolderFlag();
		sfv.setSys(true);
		sfv.setUser(false);
		return sfv;
	}
	/**
	 * Inserts into the caller's own list and returns that same list; a null list gives null. Index
	 * 1 needs at least one element, so an empty list throws IndexOutOfBoundsException. With the
	 * getDefaultFolders list, the disk folder lands between inbox and starred. Calling this twice
	 * adds a second disk folder.
	 */
	public static final List<Folder> addDiskFolder(Context context, List<Folder> folders) {
		if (folders == null)
			return null;
		Folder disk = new Folder();
		disk.setFid(-9221);
		disk.setFname(context.getString(R.string.mail_disk));
		disk.setFlags(createSystemFlag());
		disk.setColor("000000ffffff");
		folders.add(1, disk);
		// Icons are assigned again for every folder, not just the new one, so any existing icons
		// are reset to the current skin as well.
		setFolderIcons(context, folders);
		return folders;
	}
}
