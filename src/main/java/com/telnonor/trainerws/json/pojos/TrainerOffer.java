/*
 * Describes one purchasable offer from a trainer: id, name and description, duration, price and
 * full price, a Currency2 value, an image URL and a ProductType. ProductType ties each offer kind
 * to three Android string resource ids. Each of those values is appended to a shared base-URL
 * resource to form the remote preview, detail and trainer-detail URLs. isUrlValid walks all kinds
 * to test whether a given URL equals any of them. Building a URL needs a Context at call time
 * because the enum stores only resource ids, not strings.
 */
package com.telnonor.trainerws.json.pojos;

import android.content.Context;
import android.content.res.Resources;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import app.resources.ErrorStrings;
import app.model.Currency2;

import java.math.BigDecimal;

@JsonIgnoreProperties(ignoreUnknown=true)
public class TrainerOffer {

	private Long productId;				// Product id

	private String name;				// Product short name   
	private String description;			// Verbose description of product
	private Integer duration;			// Duration
	/**
	 * Jackson binds this enum by constant name, so JSON values have to be exactly TRIAL, SALE,
	 * STANDARD or EVENT.
	 */
	private ProductType type;			// Product type (enum)
	/**
	 * BigDecimal keeps decimal prices exact; price and fullPrice are separate values, and nothing
	 * in this class relates them.
	 */
	private BigDecimal price;			// Product price
	private BigDecimal fullPrice;		// Product full price
	private Currency2 currency;			// Currency object
	private String trainerImageUrl;		// Trainer image URL
	
	private boolean trainerIsFidal;


	// Enumerations
	public enum ProductType {
		/**
		 * Each constant passes its type string and three resource ids in the order preview,
		 * detail, trainer detail, matching the constructor parameters.
		 */
		TRIAL ("TRIAL", ErrorStrings.trial_offer_preview_url, ErrorStrings.trial_offer_detail_url, ErrorStrings.trial_offer_trainer_detail_url),
		SALE ("SALE", ErrorStrings.sale_offer_preview_url, ErrorStrings.sale_offer_detail_url, ErrorStrings.sale_offer_trainer_detail_url),
		STANDARD ("STANDARD", ErrorStrings.standard_offer_preview_url, ErrorStrings.standard_offer_detail_url, ErrorStrings.standard_offer_trainer_detail_url),
		/**
		 * EVENT uses -1 for all three ids; isUrlValid checks the preview id against -1 and skips
		 * the constant.
		 */
		EVENT ("EVENT",-1 , -1, -1);

		private final String type;
		private final int offerPreviewRemoteUrlResourceId;
		private final int offerDetailRemoteUrlResourceId;
		private final int offerTrainerDetailRemoteUrlResourceId;
		/**
		 * Resource id of the base URL that prefixes every URL built below; being static, it is
		 * shared by all constants.
		 */
		private static final int AMAZON_API_COMMERCIAL_OFFER_BASE_URL = ErrorStrings.commercial_offer_base_url;

		ProductType(String offertype, int offerPreviewtRemoteUrlResourceId, int offerDetailRemoteUrlResourceId, int offerTrainerDetailRemoteUrlResourceId) {
			this.type = offertype;
			this.offerPreviewRemoteUrlResourceId = offerPreviewtRemoteUrlResourceId;
			this.offerDetailRemoteUrlResourceId = offerDetailRemoteUrlResourceId;
			this.offerTrainerDetailRemoteUrlResourceId = offerTrainerDetailRemoteUrlResourceId;
		}

		/**
		 * Returns true at the first kind whose preview, detail or trainer-detail URL equals the
		 * argument exactly, else false. String.equals is used, so case and trailing slashes
		 * matter. Each comparison resolves the resources again, so one call can build up to nine
		 * URLs: three kinds with three URLs each. A null url never matches, because equals on a
		 * built string returns false.
		 */
		public static boolean isUrlValid(String url, Context context) {
			TrainerOffer.ProductType productType;
			for (TrainerOffer.ProductType thisType : TrainerOffer.ProductType.values()) {
				// valueOf on a constant's own name returns that same constant, so productType is
				// always thisType.
				productType = TrainerOffer.ProductType.valueOf("" + thisType);
				// Types without URL resources have nothing to compare
				if (productType.offerPreviewRemoteUrlResourceId == -1)
					continue;
				// The || short-circuits, so a later URL is built only if the earlier ones did not
				// match.
				if (productType.getOfferPreviewRemoteUrl(context).equals(url) || productType.getOfferDetailRemoteUrl(context).equals(url) || productType.getOfferTrainerDetailRemoteUrl(context).equals(url))
					return true;
			}
			return false;
		}
		
		public String getOfferDetailRemoteUrl(Context context) {
			final Resources resources = context.getResources();
			// Base and path are concatenated with no separator, so the resource strings themselves
			// have to carry any slash between them.
			return resources.getString(AMAZON_API_COMMERCIAL_OFFER_BASE_URL) + resources.getString(offerDetailRemoteUrlResourceId);
		}
		
		public String getOfferPreviewRemoteUrl(Context context) {
			final Resources resources = context.getResources();
			return resources.getString(AMAZON_API_COMMERCIAL_OFFER_BASE_URL) + resources.getString(offerPreviewRemoteUrlResourceId);
		}

		public String getOfferTrainerDetailRemoteUrl(Context context) {
			final Resources resources = context.getResources();
			return resources.getString(AMAZON_API_COMMERCIAL_OFFER_BASE_URL) + resources.getString(offerTrainerDetailRemoteUrlResourceId);
		}
		
		/**
		 * Returns the stored type string, which for each constant equals its own name.
		 */
		public String getProductType() {
			return this.type;
		}
	}


	// Getters and setters

	public Currency2 getCurrency() {
		return currency;
	}

	public String getDescription() {
		return description;
	}
	
	public int getDuration() {
		return duration;
	}
	
	public BigDecimal getFullPrice() {
		return fullPrice;
	}
	
	public String getName() {
		return name;
	}
	
	public BigDecimal getPrice() {
		return price;
	}
	
	public long getProductId() {
		return productId;
	}
	
	public String getTrainerImageUrl() {
		return trainerImageUrl;
	}

	public ProductType getType() {
		return type;
	}

	public boolean isTrainerFidal() {
		return trainerIsFidal;
	}

	public void setCurrency(Currency2 currency) {
		this.currency = currency;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	public void setFullPrice(BigDecimal fullPrice) {
		this.fullPrice = fullPrice;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setPrice(BigDecimal price) {
		this.price = price;
	}
	
	public void setProductId(long productId) {
		this.productId = productId;
	}
	
	public void setTrainerImageUrl(String trainerImageUrl) {
		this.trainerImageUrl = trainerImageUrl;
	}
	
	public void setTrainerIsFidal(boolean trainerIsFidal) {
		this.trainerIsFidal = trainerIsFidal;
	}

	public void setType(ProductType type) {
		this.type = type;
	}
	

	// toString() method
	
	@Override
	public String toString() {
		// type prints as the enum's constant name, and currency prints through Currency2's own
		// toString, or as null.
		return 
			"TrainerOffer{" +
				"productId=" + productId +
				", name='" + name + '\'' +
				", description='" + description + '\'' +
				", duration=" + duration +
				", type=" + type +
				", price=" + price +
				", currency=" + currency +
				", fullPrice=" + fullPrice +
				", trainerImageUrl=" + trainerImageUrl +
				", trainerIsFidal=" + trainerIsFidal +
			'}';
	}
	
}
