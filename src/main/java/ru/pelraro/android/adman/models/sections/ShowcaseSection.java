package ru.pelraro.android.adman.models.sections;

import java.util.ArrayList;

import ru.pelraro.android.adman.enums.Sections;
import ru.pelraro.android.adman.models.IconStatus;
import ru.pelraro.android.adman.models.banners.ShowcaseBanner;

/**
 * Секция шоукейса: баннеры-приложения и настройки списка (заголовок, иконки,
 * иконки статусов).
 */
public class ShowcaseSection extends Section<ShowcaseBanner> {

	private String title;

	private String iconUrl;

	private String iconHDUrl;

	private String bubbleIconUrl;

	private String bubbleIconHDUrl;

	private String labelIconUrl;

	private String labelIconHDUrl;

	private ArrayList<IconStatus> iconStatuses = new ArrayList<IconStatus>();

	public ShowcaseSection(String name, int index) {
		super(name, Sections.SHOWCASE, index);
	}

	public void addIconStatus(IconStatus iconStatus) {
		iconStatuses.add(iconStatus);
	}

	@Override
	public ShowcaseBanner createBanner(String id, String type) {
		return new ShowcaseBanner(id, type);
	}

	public String getBubbleIconHDUrl() {
		return bubbleIconHDUrl;
	}

	public String getBubbleIconUrl() {
		return bubbleIconUrl;
	}

	/**
	 * Returns the icon status whose value equals the banner status, or null (also for a null
	 * status).
	 */
	public IconStatus getIconStatus(String status) {
		if (status != null) {
			for (IconStatus iconStatus : iconStatuses) {
				if (status.equals(iconStatus.getValue())) {
					return iconStatus;
				}
			}
		}
		return null;
	}

	public ArrayList<IconStatus> getIconStatuses() {
		return iconStatuses;
	}

	/**
	 * True while at least one banner of the section has a notification.
	 */
	public boolean isHasNotification() {
		for (ShowcaseBanner banner : banners) {
			if (banner.isHasNotification()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets the notification flag of the banner with this id; unknown ids are ignored.
	 */
	public void setBannerHasNotification(String bannerId, boolean hasNotification) {
		ShowcaseBanner banner = getBanner(bannerId);
		if (banner != null) {
			banner.setHasNotification(hasNotification);
		}
	}

	public void setBubbleIconHDUrl(String bubbleIconHDUrl) {
		this.bubbleIconHDUrl = bubbleIconHDUrl;
	}

	public void setBubbleIconUrl(String bubbleIconUrl) {
		this.bubbleIconUrl = bubbleIconUrl;
	}

	public void setIconHDUrl(String iconHDUrl) {
		this.iconHDUrl = iconHDUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setLabelIconHDUrl(String labelIconHDUrl) {
		this.labelIconHDUrl = labelIconHDUrl;
	}

	public void setLabelIconUrl(String labelIconUrl) {
		this.labelIconUrl = labelIconUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
