/*
 * Holds one trainer as shown in a list, together with its favourite, pending and read-only flags,
 * offer id and list position. The trainer is copied field by field into a new Trainer, so later
 * setter calls on the source object do not change the snapshot.
 */
package com.aldano.everywhererun.remotetrainer;

import com.telnonor.trainerws.json.pojos.Trainer;

public class TrainerSnapshot
{
	private Trainer trainer;
	private boolean isFavorite;
	private boolean isPending;
	private long offerId;
	private int position;
	private final boolean isReadOnly;

	/**
	 * trainer must not be null, because copyTrainer reads its getters directly.
	 */
	public TrainerSnapshot(Trainer trainer, boolean isFavorite, boolean isPending, long offerId, int position, boolean isReadOnly)
	{
		super();
		this.isFavorite = isFavorite;
		this.isPending = isPending;
		this.offerId = offerId;
		this.position = position;
		this.isReadOnly = isReadOnly;
		copyTrainer(trainer);
	}

	/**
	 * Only the fields listed here are carried over, and any other Trainer field keeps the value of
	 * a fresh Trainer. Values such as the offer list are set exactly as the source's getters
	 * return them.
	 */
	private void copyTrainer(Trainer aTrainer)
	{
		trainer = new Trainer();
		trainer.setTrainerUserId(aTrainer.getTrainerUserId());
		trainer.setTrainerFullname(aTrainer.getTrainerFullname());
		trainer.setTrainerBirthdate(aTrainer.getTrainerBirthdate());
		trainer.setTrainerGender(aTrainer.getTrainerGender());
		trainer.setTrainerLanguage(aTrainer.getTrainerLanguage());
		trainer.setTrainerCity(aTrainer.getTrainerCity());
		trainer.setTrainerPicture(aTrainer.getTrainerPicture());
		trainer.setTrainerDescription(aTrainer.getTrainerDescription());
		trainer.setTrainerSlogan(aTrainer.getTrainerSlogan());
		trainer.setTrainerCertifications(aTrainer.getTrainerCertifications());
		trainer.setTrainerDetails(aTrainer.getTrainerDetails());
		trainer.setTrainerExperience(aTrainer.getTrainerExperience());
		trainer.setTrainerIsFull(aTrainer.getTrainerIsFull());
		trainer.setOfferList(aTrainer.getOfferList());
		trainer.setTrainerIsFidal(aTrainer.getTrainerIsFidal());
		trainer.setTrainerAlphanumId(aTrainer.getTrainerAlphanumId());
	}

	public int getPosition()
	{
		return position;
	}

	public long getOfferId()
	{
		return offerId;
	}

	public Trainer getTrainer()
	{
		return trainer;
	}

	public boolean isFavorite()
	{
		return isFavorite;
	}

	public boolean isPending()
	{
		return isPending;
	}

	public boolean isReadOnly()
	{
		return isReadOnly;
	}
}
