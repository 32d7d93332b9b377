/*
 * Maps the action strings that callers pass in to API method classes and hands out instances of
 * them. hasMethod tells whether an action is registered. getMethodByAction builds the instance by
 * reflection on the first request and keeps it in a cache, so later requests for the same action
 * get that same object. Two photo-comment classes are the exception: they are built anew on every
 * request. Both maps are static and filled when the class loads, and nothing in this class adds
 * keys after that.
 */
package ru.lorrevio.client.api;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.lorrevio.client.api.method.AddToFavoriteMethod;
import ru.lorrevio.client.api.method.AddToIgnoreMethod;
import ru.lorrevio.client.api.method.DeleteGiftCommentMethod;
import ru.lorrevio.client.api.method.EditProfileGetMethod;
import ru.lorrevio.client.api.method.EditProfilePostMethod;
import ru.lorrevio.client.api.method.GeoListMethod;
import ru.lorrevio.client.api.method.GetRealLoadMethod;
import ru.lorrevio.client.api.method.GetRealPostMethod;
import ru.lorrevio.client.api.method.GetUpLoadMethod;
import ru.lorrevio.client.api.method.GetUpPostMethod;
import ru.lorrevio.client.api.method.GetVipLoadMethod;
import ru.lorrevio.client.api.method.GetVipPostMethod;
import ru.lorrevio.client.api.method.GiftsMethod;
import ru.lorrevio.client.api.method.HideGiftAuthorMethod;
import ru.lorrevio.client.api.method.HitListMethod;
import ru.lorrevio.client.api.method.InitialSerpMethod;
import ru.lorrevio.client.api.method.LoadAlienProfileMethod;
import ru.lorrevio.client.api.method.LoadOwnProfileMethod;
import ru.lorrevio.client.api.method.LogoutMethod;
import ru.lorrevio.client.api.method.NewGiftLoadMethod;
import ru.lorrevio.client.api.method.NewGiftPostMethod;
import ru.lorrevio.client.api.method.NewGiftPostPayMethod;
import ru.lorrevio.client.api.method.NotificationsMethod;
import ru.lorrevio.client.api.method.OauthAuthMethod;
import ru.lorrevio.client.api.method.PushMethod;
import ru.lorrevio.client.api.method.RatingMethod;
import ru.lorrevio.client.api.method.RatingSettingsMethod;
import ru.lorrevio.client.api.method.RestoreProfileMethod;
import ru.lorrevio.client.api.method.SearchFormMethod;
import ru.lorrevio.client.api.method.SearchResultMethod;
import ru.lorrevio.client.api.method.SendLocationMessageMethod;
import ru.lorrevio.client.api.method.SessionMethod;
import ru.lorrevio.client.api.method.SettingsGetMethod;
import ru.lorrevio.client.api.method.SettingsPostMethod;
import ru.lorrevio.client.api.method.UserCoordsPostMethod;
import ru.lorrevio.client.api.method.WinkMethod;
import ru.lorrevio.client.api.method.incognito.IncognitoApproveMethod;
import ru.lorrevio.client.api.method.incognito.IncognitoDeclineMethod;
import ru.lorrevio.client.api.method.incognito.IncognitoIncomingStatusMethod;
import ru.lorrevio.client.api.method.incognito.IncognitoOutgoingStatusMethod;
import ru.lorrevio.client.api.method.incognito.IncognitoRelationStatusMethod;
import ru.lorrevio.client.api.method.incognito.IncognitoSendMethod;
import ru.lorrevio.client.api.method.limit.IncreaseCreateContactLimitLoadMethod;
import ru.lorrevio.client.api.method.limit.IncreaseCreateContactLimitMethod;
import ru.lorrevio.client.api.method.limit.IncreaseMaxViewLimitLoadMethod;
import ru.lorrevio.client.api.method.limit.IncreaseMaxViewLimitMethod;
import ru.lorrevio.client.api.method.messages.ChatMethod;
import ru.lorrevio.client.api.method.messages.ClearFolderMethod;
import ru.lorrevio.client.api.method.messages.CreateFolderMethod;
import ru.lorrevio.client.api.method.messages.DeleteContactsMethod;
import ru.lorrevio.client.api.method.messages.DeleteFolderMethod;
import ru.lorrevio.client.api.method.messages.EditFolderMethod;
import ru.lorrevio.client.api.method.messages.LoadFoldersMethod;
import ru.lorrevio.client.api.method.messages.MoveContactsMethod;
import ru.lorrevio.client.api.method.messages.SendMessageMethod;
import ru.lorrevio.client.api.method.messages.SendMessagePhotoMethod;
import ru.lorrevio.client.api.method.messages.ShowFolderMethod;
import ru.lorrevio.client.api.method.messages.StopChatMethod;
import ru.lorrevio.client.api.method.photo.ChatPhotosMetod;
import ru.lorrevio.client.api.method.photo.CreateAlbumMethod;
import ru.lorrevio.client.api.method.photo.DeleteAlbumMethod;
import ru.lorrevio.client.api.method.photo.DeletePhotoMethod;
import ru.lorrevio.client.api.method.photo.EditAlbumMethod;
import ru.lorrevio.client.api.method.photo.EditPhotoMethod;
import ru.lorrevio.client.api.method.photo.LoadPhotoCommentsMethod;
import ru.lorrevio.client.api.method.photo.LoadPhotosMethod;
import ru.lorrevio.client.api.method.photo.PostPhotoCommentMethod;
import ru.lorrevio.client.api.method.photo.SetMainPhotoGetMethod;
import ru.lorrevio.client.api.method.photo.SetMainPhotoPostFileMethod;
import ru.lorrevio.client.api.method.photo.SetMainPhotoPostMethod;
import ru.lorrevio.client.api.method.purchase.GetProductMethod;
import ru.lorrevio.client.api.method.purchase.GetProductPayloadMethod;
import ru.lorrevio.client.api.method.purchase.PurchaseMethod;
import ru.lorrevio.client.api.method.registration.RegistrationConfirmGetMethod;
import ru.lorrevio.client.api.method.registration.RegistrationConfirmPostMethod;
import ru.lorrevio.client.api.v5.PhotolineFormGetMethod;
import ru.lorrevio.client.api.v5.PhotolineFormPostMethod;
import ru.lorrevio.client.api.v5.PhotolineMethod;
import ru.lorrevio.client.api.v5.ProfileMiniMethod;
import ru.lorrevio.client.api.v5.RegistrationGetMethod;
import ru.lorrevio.client.api.v5.RegistrationPostMethod;
import ru.lorrevio.client.api.v5.StickerGetMethod;
import ru.lorrevio.client.api.v5.StickerPostMethod;
import ru.lorrevio.client.api.v5.complaint.ComplaintAddAnketaIdMethod;
import ru.lorrevio.client.api.v5.complaint.ComplaintCausesAnketaIdComplaintTypeEntityIdMethod;
import ru.lorrevio.client.api.v5.complaint.ComplaintCausesAnketaIdMethod;
import ru.lorrevio.client.api.v5.complaint.ComplaintPhotoMethod;
import ru.lorrevio.client.api.v5.diva.DivaGetLastVotedPhotoMethod;
import ru.lorrevio.client.api.v5.diva.DivaGetPhotoForVoteMethod;
import ru.lorrevio.client.api.v5.diva.DivaGetTopMethod;
import ru.lorrevio.client.api.v5.diva.DivaVoteMethod;
import ru.lorrevio.client.api.v5.diva.DivaWinnersMethod;
import ru.lorrevio.client.util.LogHelper;

/**
 * Every member is static, so callers use the class directly.
 */
public class ApiMethodFactory {
	
	/**
	 * Tag passed to LogHelper when reflective creation fails.
	 */
	private static final String logTag = ApiMethodFactory.class.getSimpleName();

	/**
	 * Registry of every known action. Lookup is by exact string, including whichever prefix a key
	 * carries: "api.method.", "api.v5." and "ru.lorrevio.client.api.method." all occur. A repeated
	 * key would silently replace the earlier class, so each action must appear only once. Every
	 * class needs an accessible no-argument constructor because instances are created by
	 * reflection.
	 */
	private static final Map<String, Class<? extends AbstractMambaAPIMethod>> methodClasses = new LinkedHashMap<String, Class<? extends AbstractMambaAPIMethod>>() {{
        // Lookup ignores the order of these calls; the LinkedHashMap only fixes iteration order to
        // the order in which they run. The double-brace block creates an anonymous LinkedHashMap
        // subclass whose initializer runs once, at class load.
        put("api.method.logout.get.action", LogoutMethod.class);
        put("api.method.searchpeople.get.action", SearchResultMethod.class);
        put("api.method.showfolder.get.action", ShowFolderMethod.class);
        put("api.method.movecontacts.post.action", MoveContactsMethod.class);
        put("api.method.editfolder.post.action", EditFolderMethod.class);
        put("api.method.deletefolder.post.action", DeleteFolderMethod.class);
        put("api.method.clearfolder.post.action", ClearFolderMethod.class);
        put("api.method.createfolder.post.action", CreateFolderMethod.class);
        put("api.method.loadfolders.get.action", LoadFoldersMethod.class);
        put("api.method.restoreprofile.post.action", RestoreProfileMethod.class);
        put("api.method.hitlist.get.action", HitListMethod.class);
        put("api.method.chat.get.action", ChatMethod.class);
        put("api.method.sendmessage.post.action", SendMessageMethod.class);
        put("api.method.stopchat.post.action", StopChatMethod.class);
        put("api.method.searchform.get.action", SearchFormMethod.class);
        put("api.method.geolist.get.action", GeoListMethod.class);
        put("api.method.createalbum.post.action", CreateAlbumMethod.class);
        put("api.method.deletealbum.post.action", DeleteAlbumMethod.class);
        put("api.method.editalbum.post.action", EditAlbumMethod.class);
        put("api.method.editphoto.post.action", EditPhotoMethod.class);
        put("api.method.deletephoto.get.action", DeletePhotoMethod.class);
        put("api.method.addtofavorite.post.action", AddToFavoriteMethod.class);
        put("api.method.addtoignore.post.action", AddToIgnoreMethod.class);
        put("api.method.wink.post.action", WinkMethod.class);
        put("api.method.anketa.get.action", LoadAlienProfileMethod.class);
        // Many features come as get/post pairs (getvip, getup, getreal, settings.list,
        // profile.edit, registration), and each half is a separate class, so a new pair needs two
        // entries.
        put("api.method.getvip.get.action", GetVipLoadMethod.class);
        put("api.method.getvip.post.action", GetVipPostMethod.class);
        put("api.method.getup.get.action", GetUpLoadMethod.class);
        put("api.method.getup.post.action", GetUpPostMethod.class);
        put("api.method.gifts.get.action", GiftsMethod.class);
        put("api.method.deletegiftcomment.post.action", DeleteGiftCommentMethod.class);
        put("api.method.getreal.get.action", GetRealLoadMethod.class);
        put("api.method.getreal.post.action", GetRealPostMethod.class);
        put("api.method.photos.get.action", LoadPhotosMethod.class);
        put("api.method.registration.confirm.get.action", RegistrationConfirmGetMethod.class);
        put("api.method.registration.confirm.post.action", RegistrationConfirmPostMethod.class);
        put("api.method.session.get.action", SessionMethod.class);
        put("api.method.newgift.get.action", NewGiftLoadMethod.class);
        put("api.method.newgift.post.action", NewGiftPostMethod.class);
        // newgift has three actions, get, post and pay.post, each with its own class; the extra
        // "pay" segment keeps this key distinct from the plain post key.
        put("api.method.newgift.pay.post.action", NewGiftPostPayMethod.class);
        put("api.method.profile.get.action", LoadOwnProfileMethod.class);
        // Unlike its neighbours, this key has no get or post segment, and callers must pass it
        // exactly as written.
        put("api.method.hidegiftauthor.action", HideGiftAuthorMethod.class);
        put("api.method.increasemaxviewlimit.get.action", IncreaseMaxViewLimitLoadMethod.class);
        put("api.method.increasemaxviewlimit.post.action", IncreaseMaxViewLimitMethod.class);
        put("api.method.increase.create.contact.limit.get.action", IncreaseCreateContactLimitLoadMethod.class);
        put("api.method.increase.create.contact.limit.post.action", IncreaseCreateContactLimitMethod.class);
        put("api.method.usercoords.post.action", UserCoordsPostMethod.class);
        put("api.method.push.post.action", PushMethod.class);
        put("api.method.deletecontacts.post.action", DeleteContactsMethod.class);
        put("api.method.notifications.get.action", NotificationsMethod.class);
        put("api.method.settings.list.get.action", SettingsGetMethod.class);
        put("api.method.settings.list.post.action", SettingsPostMethod.class);
        put("api.method.profile.edit.get.action", EditProfileGetMethod.class);
        put("api.method.profile.edit.post.action", EditProfilePostMethod.class);
        // Keys are compared case-sensitively by String equality, so mixed-case segments such as
        // "initialSERPMethod" and "getProduct" must match exactly.
        put("api.method.initialSERPMethod.get.action", InitialSerpMethod.class);
        put("api.method.chat.sentLocationMessage.get.action", SendLocationMessageMethod.class);
        put("api.method.getProduct.get.action", GetProductMethod.class);
        // Both "postJson" here and "post_json" further down occur as key segments; they are
        // different strings and cannot be swapped for each other.
        put("api.method.purchase.postJson.action", PurchaseMethod.class);
        put("api.method.getProductPayload.postJson.action", GetProductPayloadMethod.class);
        // These rating keys, like the photoline and profile.mini keys below, carry the full
        // package-style prefix, so an action built with the short "api.method." prefix will not
        // find them.
        put("ru.lorrevio.client.api.method.rating.settings.get.action", RatingSettingsMethod.class);
        put("ru.lorrevio.client.api.method.rating.post.action", RatingMethod.class);
        put("api.method.set.main.photo.get.action", SetMainPhotoGetMethod.class);
        put("api.method.set.main.photo.post.action", SetMainPhotoPostMethod.class);
        put("api.method.set.main.photo.post.file.action", SetMainPhotoPostFileMethod.class);
        put("api.v5.registration.get.action", RegistrationGetMethod.class);
        put("api.v5.registration.post.action", RegistrationPostMethod.class);
        put("api.method.oauth.auth.post.action", OauthAuthMethod.class);
        put("api.method.photo.photocomments.get.action", LoadPhotoCommentsMethod.class);
        put("api.method.photo.comment.post_json.action", PostPhotoCommentMethod.class);
        // The same "photoline.get" ending reaches two classes depending on the prefix: the
        // package-style key maps to PhotolineMethod and the "api.v5." key maps to the form class.
        put("ru.lorrevio.client.api.method.photoline.get.action", PhotolineMethod.class);
        put("api.v5.photoline.get.action", PhotolineFormGetMethod.class);
        put("api.v5.photoline.form.post.action", PhotolineFormPostMethod.class);
        put("ru.lorrevio.client.api.method.profile.mini.get.action", ProfileMiniMethod.class);
        // The diva keys end in ".action" with no get or post segment.
        put("api.v5.diva.getlastvotedphoto.action", DivaGetLastVotedPhotoMethod.class);
        put("api.v5.diva.getphotoforvote.action", DivaGetPhotoForVoteMethod.class);
        put("api.v5.diva.gettop.action", DivaGetTopMethod.class);
        put("api.v5.diva.vote.action", DivaVoteMethod.class);
        put("api.v5.diva.winners.action", DivaWinnersMethod.class);
        put("api.method.chat.photos.get.action", ChatPhotosMetod.class);
        put("api.method.send.message.photo.post.action", SendMessagePhotoMethod.class);
        // The six incognito classes are registered under "ignore.anketaId" keys rather than under
        // "incognito". The text "anketaId" is a literal part of each key.
        put("api.method.ignore.anketaId.send.post.action", IncognitoSendMethod.class);
        put("api.method.ignore.anketaId.relation.status.get.action", IncognitoRelationStatusMethod.class);
        put("api.method.ignore.anketaId.approve.post.action", IncognitoApproveMethod.class);
        put("api.method.ignore.anketaId.decline.post.action", IncognitoDeclineMethod.class);
        put("api.method.ignore.anketaId.incoming.status.get.action", IncognitoIncomingStatusMethod.class);
        put("api.method.ignore.anketaId.outgoing.status.get.action", IncognitoOutgoingStatusMethod.class);
        put("api.method.complain.add.anketaid.post.action", ComplaintAddAnketaIdMethod.class);
        put("api.method.complain.causes.anketaid.complainttype.get.action", ComplaintCausesAnketaIdComplaintTypeEntityIdMethod.class);
        // This complaint-causes key has no anketaid segment, although the class name has one; the
        // longer key above it maps to the class that also takes a complaint type.
        put("api.method.complain.causes.get.action", ComplaintCausesAnketaIdMethod.class);
        put("api.method.complain.photo.anketaid.get.action", ComplaintPhotoMethod.class);
        put("api.v5.sticker.get.action", StickerGetMethod.class);
        put("api.v5.sticker.post.action", StickerPostMethod.class);
    }};

	/**
	 * Sized to the registry so it can hold one instance per action. It is filled lazily by
	 * getMethodByAction and never cleared in this class.
	 */
	private static final Map<String,AbstractMambaAPIMethod> methodCache = new HashMap<String, AbstractMambaAPIMethod>(methodClasses.size());


	/**
	 * Exact-match check against the registry keys. A null action returns false because no null key
	 * is registered.
	 */
	public static boolean hasMethod(String action) {
		return methodClasses.containsKey(action);
	}

	/**
	 * Callers are expected to pass a key for which hasMethod is true. The method returns null only
	 * when reflective creation throws one of the two caught exceptions.
	 */
	public static AbstractMambaAPIMethod getMethodByAction(String action) {
		final AbstractMambaAPIMethod apiMethod;

		// On a cache hit the stored object is returned as is, so all callers of this action share
		// whatever state it holds.
		if (methodCache.containsKey(action)) {
			apiMethod = methodCache.get(action);
		} else {
			try {
				// Calls the class's no-argument constructor by reflection, creating a new object
				// each time this line runs.
				apiMethod = methodClasses.get(action).newInstance();
				// The two photo-comment methods are never cached, so each call for their actions
				// builds a new object. Every other action is created once and then reused.
				if(!(apiMethod instanceof LoadPhotoCommentsMethod) && !(apiMethod instanceof PostPhotoCommentMethod))
					methodCache.put(action, apiMethod);
			} catch (InstantiationException e) {
				LogHelper.e(logTag, "newInstance", e);
				return null;
			} catch (IllegalAccessException e) {
				LogHelper.e(logTag, "newInstance", e);
				return null;
			}
		}
		// Returns either the cached object or the one just built and cached.
		return apiMethod;
	}

}
