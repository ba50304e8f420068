/*
 * Holds two process-wide flags in a lazily created singleton: whether the benefit entrance is open
 * and whether its tips were shown. Both stay false until set.
 */
package com.lanvadex.msdk.api;

/**
 * 福利红包Task入口
 */

public class RedPacketBenefitsData {

	private static RedPacketBenefitsData instance;

	private boolean isEntranceOpen;

	private boolean hasBenefitTipsShown;

	private RedPacketBenefitsData() {}

	/**
	 * synchronized keeps two threads from each creating an instance.
	 */
	public static synchronized RedPacketBenefitsData getInstance() {
		if (instance == null) {
			instance = new RedPacketBenefitsData();
		}
		return instance;
	}

	public boolean isEntranceOpen() {
		return isEntranceOpen;
	}

	public void setIsEntranceOpen(boolean isEntranceOpen) {
		this.isEntranceOpen = isEntranceOpen;
	}

	public boolean hasBenefitTipsShown() {
		return hasBenefitTipsShown;
	}

	public void setHasBenefitTipsShown(boolean hasBenefitTipsShown) {
		this.hasBenefitTipsShown = hasBenefitTipsShown;
	}
}
