/*
 * Adds the per-item display data of a showcase entry to the common Banner fields.
 * ShowcaseSection.createBanner builds it from the id and type it is given, and the setters then
 * fill it field by field. The section reads two of its fields: the notification flag and the
 * status.
 */
package ru.pelraro.android.adman.models.banners;

/**
 * Баннер шоукейса (списка приложений): иконки, тексты, рейтинг, монеты и
 * статус. Flags stay false, numbers 0 and texts null unless the server sent them.
 */
public class ShowcaseBanner extends Banner {
	/**
	 * ShowcaseSection.isHasNotification reports true while this flag is set on any banner of the
	 * section. setBannerHasNotification changes it by banner id.
	 */
	private boolean hasNotification;
	private boolean banner;
	private String bubbleId;
	private boolean requireCategoryHighlight;
	private String iconUrl;
	private String iconHDUrl;
	private boolean itemHighlight;
	private boolean main;
	private int mrgsId;
	private int votes;
	private float rating;
	private boolean requireWifi;
	private String title;
	private String description;
	private String labelType;
	/**
	 * ShowcaseSection.getIconStatus compares this value with each IconStatus value to pick the
	 * status icon. When the status is null, no icon is picked.
	 */
	private String status;
	private String paidType;
	private boolean subItem;
	private int coins;
	private String coinsIconUrl;
	private String coinsIconHDUrl;
	private int coinsIconBgColor;
	private int coinsIconTextColor;

	/**
	 * The type is passed unchanged to Banner, which fixes both id and type for the banner's
	 * lifetime.
	 */
	public ShowcaseBanner(String id, String type) {
		super(id, type);
	}

	public int getCoins() {
		return coins;
	}

	public int getCoinsIconBgColor() {
		return coinsIconBgColor;
	}

	public String getCoinsIconHDUrl() {
		return coinsIconHDUrl;
	}

	public int getCoinsIconTextColor() {
		return coinsIconTextColor;
	}

	public String getCoinsIconUrl() {
		return coinsIconUrl;
	}

	public String getDescription() {
		return description;
	}

	public String getIconHDUrl() {
		return iconHDUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * The value is returned as set. Before a setter call it is 0, so a missing rating reads as
	 * zero, not as absent.
	 */
	public float getRating() {
		return rating;
	}

	public String getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public int getVotes() {
		return votes;
	}

	public boolean isHasNotification() {
		return hasNotification;
	}

	public void setBanner(boolean banner) {
		this.banner = banner;
	}

	public void setBubbleId(String bubbleId) {
		this.bubbleId = bubbleId;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

	public void setCoinsIconBgColor(int coinsIconBgColor) {
		this.coinsIconBgColor = coinsIconBgColor;
	}

	public void setCoinsIconHDUrl(String coinsIconHDUrl) {
		this.coinsIconHDUrl = coinsIconHDUrl;
	}

	public void setCoinsIconTextColor(int coinsIconTextColor) {
		this.coinsIconTextColor = coinsIconTextColor;
	}

	public void setCoinsIconUrl(String coinsIconUrl) {
		this.coinsIconUrl = coinsIconUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Besides the parser, ShowcaseSection.setBannerHasNotification calls this after finding the
	 * banner by id. Clearing it on the last flagged banner makes the section's isHasNotification
	 * false.
	 */
	public void setHasNotification(boolean hasNotification) {
		this.hasNotification = hasNotification;
	}

	public void setIconHDUrl(String iconHDUrl) {
		this.iconHDUrl = iconHDUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setItemHighlight(boolean itemHighlight) {
		this.itemHighlight = itemHighlight;
	}

	public void setLabelType(String labelType) {
		this.labelType = labelType;
	}

	public void setMain(boolean main) {
		this.main = main;
	}

	public void setMrgsId(int mrgsId) {
		this.mrgsId = mrgsId;
	}

	public void setPaidType(String paidType) {
		this.paidType = paidType;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	public void setRequireCategoryHighlight(boolean requireCategoryHighlight) {
		this.requireCategoryHighlight = requireCategoryHighlight;
	}

	public void setRequireWifi(boolean requireWifi) {
		this.requireWifi = requireWifi;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSubItem(boolean subItem) {
		this.subItem = subItem;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVotes(int votes) {
		this.votes = votes;
	}
}
