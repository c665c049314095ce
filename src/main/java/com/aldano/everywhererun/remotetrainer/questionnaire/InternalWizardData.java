/*
 * Holds one user's answers to the remote-trainer request wizard as a plain bean that Jackson turns
 * into JSON and back, so the whole wizard state can be stored as a single string. The public
 * no-argument constructor and the getter/setter pairs are what Jackson uses to build and read the
 * object, and the two-argument constructor seeds a fresh request for one trainer and one product.
 * The class keeps no rules between fields: each setter stores its value as given, and toString
 * prints the fields for logging.
 */
package com.aldano.everywhererun.remotetrainer.questionnaire;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unknown JSON properties are skipped instead of failing the whole read, so stored JSON that
 * carries keys this class no longer declares still loads into the remaining fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InternalWizardData extends AbstactWizardData {
	/**
	 * Every field is a reference type, so a field never set or absent from the JSON stays null
	 * rather than 0 or false; code that unboxes an Integer, Long or Double getter must check for
	 * null first or it throws NullPointerException.
	 */
	private Double reqRaceDistance;
	private Double internalRaceDistanceValue;
	private String reqRacePace;
	private String reqTimesForWeek;
	private Long reqRaceDate;
	private String reqSessionDuration;
	private Integer reqUserId;
	private Integer reqImproveDistanceIndex;
	private Integer reqPreferenceTrainingTypeIndex;
	private Integer reqCurrentFitnessLevelIndex;
	private Long reqTimestamp;
	private Long subscriptionStart;
	private Integer reqExpTrainingDistanceIndex;
	private Integer reqImproveWhatIndex;
	private Long reqTrainerId;
	private String internalDistanceValue;
	private String reqExpTrainingPace;
	private String reqTotalPlanDuration;
	private UserLevel reqUserLevel;
	private Integer reqCurrentPreparationPhaseIndex;
	private String reqImprovePace;
	private String internalTargetPaceValue;
	private String internalPaceValue;
	private String reqCurrentPracticedSport;
	private String internalRacePaceValue;
	private String reqExpYearsOfRunning;
	private Integer reqId;
	private String reqNote;
	/**
	 * Left null by the no-argument constructor, but the two-argument constructor makes it an array
	 * of five null slots, so its length depends on how the object was created.
	 */
	private AbstactWizardData.NextPreparationPhase[] reqNextPreparationPhase;
	private String reqExpTimesInWeek;
	private TargetLevel reqTargetLevel;
	private Integer reqExpTrainingIntensityIndex;
	private String internalTargetDistanceValue;
	/**
	 * Null after the no-argument constructor; the two-argument constructor makes it a one-element
	 * list holding the product id.
	 */
	private List<Long> productList;
	private String reqExpAverageTrainingDuration;

	/**
	 * Needed by Jackson's readValue, which creates the object here and then fills it through the
	 * setters; every field, including productList and reqNextPreparationPhase, starts out null.
	 */
	public InternalWizardData() {
	}

	/**
	 * Jackson derives each JSON property name from these accessor names, so renaming a getter or
	 * setter changes the key written to storage; JSON saved under the old key would then be
	 * skipped on load because of ignoreUnknown and the field would come back null.
	 */
	public String getInternalDistanceValue() {
		return internalDistanceValue;
	}

	public String getInternalPaceValue() {
		return internalPaceValue;
	}

	public String getInternalRacePaceValue() {
		return internalRacePaceValue;
	}

	public String getInternalTargetDistanceValue() {
		return internalTargetDistanceValue;
	}

	public String getInternalTargetPaceValue() {
		return internalTargetPaceValue;
	}

	/**
	 * Returns the stored list itself, so items a caller adds or removes change this object and
	 * what is serialized next.
	 */
	public List<Long> getProductList() {
		return productList;
	}

	public Integer getReqCurrentFitnessLevelIndex() {
		return reqCurrentFitnessLevelIndex;
	}

	public String getReqCurrentPracticedSport() {
		return reqCurrentPracticedSport;
	}

	public Integer getReqCurrentPreparationPhaseIndex() {
		return reqCurrentPreparationPhaseIndex;
	}

	public String getReqExpAverageTrainingDuration() {
		return reqExpAverageTrainingDuration;
	}

	public String getReqExpTimesInWeek() {
		return reqExpTimesInWeek;
	}

	public Integer getReqExpTrainingDistanceIndex() {
		return reqExpTrainingDistanceIndex;
	}

	public Integer getReqExpTrainingIntensityIndex() {
		return reqExpTrainingIntensityIndex;
	}

	public String getReqExpTrainingPace() {
		return reqExpTrainingPace;
	}

	public String getReqExpYearsOfRunning() {
		return reqExpYearsOfRunning;
	}

	public Integer getReqId() {
		return reqId;
	}

	public Integer getReqImproveDistanceIndex() {
		return reqImproveDistanceIndex;
	}

	public String getReqImprovePace() {
		return reqImprovePace;
	}

	public Integer getReqImproveWhatIndex() {
		return reqImproveWhatIndex;
	}

	/**
	 * Returns the stored array itself rather than a copy, so a caller writing into a slot changes
	 * this object directly.
	 */
	public NextPreparationPhase[] getReqNextPreparationPhase() {
		return reqNextPreparationPhase;
	}

	public String getReqNote() {
		return reqNote;
	}

	public Integer getReqPreferenceTrainingTypeIndex() {
		return reqPreferenceTrainingTypeIndex;
	}

	public Long getReqRaceDate() {
		return reqRaceDate;
	}

	public Double getReqRaceDistance() {
		return reqRaceDistance;
	}

	public String getReqRacePace() {
		return reqRacePace;
	}

	public String getReqSessionDuration() {
		return reqSessionDuration;
	}

	public TargetLevel getReqTargetLevel() {
		return reqTargetLevel;
	}

	public String getReqTimesForWeek() {
		return reqTimesForWeek;
	}

	public Long getReqTimestamp() {
		return reqTimestamp;
	}

	public String getReqTotalPlanDuration() {
		return reqTotalPlanDuration;
	}

	public Long getReqTrainerId() {
		return reqTrainerId;
	}

	public Integer getReqUserId() {
		return reqUserId;
	}

	public UserLevel getReqUserLevel() {
		return reqUserLevel;
	}

	public Long getSubscriptionStart() {
		return subscriptionStart;
	}

	public void setInternalDistanceValue(String internalDistanceValue) {
		this.internalDistanceValue = internalDistanceValue;
	}

	public void setInternalPaceValue(String internalPaceValue) {
		this.internalPaceValue = internalPaceValue;
	}

	public void setInternalRacePaceValue(String internalRacePaceValue) {
		this.internalRacePaceValue = internalRacePaceValue;
	}

	public void setInternalTargetDistanceValue(String internalTargetDistanceValue) {
		this.internalTargetDistanceValue = internalTargetDistanceValue;
	}

	public void setInternalTargetPaceValue(String internalTargetPaceValue) {
		this.internalTargetPaceValue = internalTargetPaceValue;
	}

	/**
	 * Stores the reference as given; a null list is accepted and is serialized as null.
	 */
	public void setProductList(List<Long> productList) {
		this.productList = productList;
	}

	public void setReqCurrentFitnessLevelIndex(Integer reqCurrentFitnessLevelIndex) {
		this.reqCurrentFitnessLevelIndex = reqCurrentFitnessLevelIndex;
	}

	public void setReqCurrentPracticedSport(String reqCurrentPracticedSport) {
		this.reqCurrentPracticedSport = reqCurrentPracticedSport;
	}

	public void setReqCurrentPreparationPhaseIndex(Integer reqCurrentPreparationPhaseIndex) {
		this.reqCurrentPreparationPhaseIndex = reqCurrentPreparationPhaseIndex;
	}

	public void setReqExpAverageTrainingDuration(String reqExpAverageTrainingDuration) {
		this.reqExpAverageTrainingDuration = reqExpAverageTrainingDuration;
	}

	public void setReqExpTimesInWeek(String reqExpTimesInWeek) {
		this.reqExpTimesInWeek = reqExpTimesInWeek;
	}

	public void setReqExpTrainingDistanceIndex(Integer reqExpTrainingDistanceIndex) {
		this.reqExpTrainingDistanceIndex = reqExpTrainingDistanceIndex;
	}

	public void setReqExpTrainingIntensityIndex(Integer reqExpTrainingIntensityIndex) {
		this.reqExpTrainingIntensityIndex = reqExpTrainingIntensityIndex;
	}

	public void setReqExpTrainingPace(String reqExpTrainingPace) {
		this.reqExpTrainingPace = reqExpTrainingPace;
	}

	public void setReqExpYearsOfRunning(String reqExpYearsOfRunning) {
		this.reqExpYearsOfRunning = reqExpYearsOfRunning;
	}

	public void setReqId(Integer reqId) {
		this.reqId = reqId;
	}

	public void setReqImproveDistanceIndex(Integer reqImproveDistanceIndex) {
		this.reqImproveDistanceIndex = reqImproveDistanceIndex;
	}

	public void setReqImprovePace(String reqImprovePace) {
		this.reqImprovePace = reqImprovePace;
	}

	public void setReqImproveWhatIndex(Integer reqImproveWhatIndex) {
		this.reqImproveWhatIndex = reqImproveWhatIndex;
	}

	/**
	 * No length check is made, so a caller may replace the five-slot array built by the
	 * two-argument constructor with one of any length, or with null.
	 */
	public void setReqNextPreparationPhase(NextPreparationPhase[] reqNextPreparationPhase) {
		this.reqNextPreparationPhase = reqNextPreparationPhase;
	}

	public void setReqNote(String reqNote) {
		this.reqNote = reqNote;
	}

	public void setReqPreferenceTrainingTypeIndex(Integer reqPreferenceTrainingTypeIndex) {
		this.reqPreferenceTrainingTypeIndex = reqPreferenceTrainingTypeIndex;
	}

	public void setReqRaceDate(Long reqRaceDate) {
		this.reqRaceDate = reqRaceDate;
	}

	public void setReqRaceDistance(Double reqRaceDistance) {
		this.reqRaceDistance = reqRaceDistance;
	}

	public void setReqRacePace(String reqRacePace) {
		this.reqRacePace = reqRacePace;
	}

	public void setReqSessionDuration(String reqSessionDuration) {
		this.reqSessionDuration = reqSessionDuration;
	}

	public void setReqTargetLevel(TargetLevel reqTargetLevel) {
		this.reqTargetLevel = reqTargetLevel;
	}

	public void setReqTimesForWeek(String reqTimesForWeek) {
		this.reqTimesForWeek = reqTimesForWeek;
	}

	public void setReqTimestamp(Long reqTimestamp) {
		this.reqTimestamp = reqTimestamp;
	}

	public void setReqTotalPlanDuration(String reqTotalPlanDuration) {
		this.reqTotalPlanDuration = reqTotalPlanDuration;
	}

	public void setReqTrainerId(Long reqTrainerId) {
		this.reqTrainerId = reqTrainerId;
	}

	public void setReqUserId(Integer reqUserId) {
		this.reqUserId = reqUserId;
	}

	public void setReqUserLevel(UserLevel reqUserLevel) {
		this.reqUserLevel = reqUserLevel;
	}

	public void setSubscriptionStart(Long subscriptionStart) {
		this.subscriptionStart = subscriptionStart;
	}

	/**
	 * Arrays.toString prints the array's elements (or "null" for a null array) instead of the
	 * array's identity hash, and the product list is printed through the list's own toString.
	 */
	@Override
	public String toString() {
		return "InternalWizardData [reqId = " + reqId + ", reqUserId = " + reqUserId
				+ ", reqTrainerId = " + reqTrainerId
				+ ", productList = " + productList
				+ ", reqTimestamp = " + reqTimestamp
				+ ", subscriptionStart = " + subscriptionStart
				+ ", reqUserLevel = " + reqUserLevel
				+ ", reqTargetLevel = " + reqTargetLevel
				+ ", reqTimesForWeek = " + reqTimesForWeek
				+ ", reqSessionDuration = " + reqSessionDuration
				+ ", reqTotalPlanDuration = " + reqTotalPlanDuration
				+ ", reqNote = " + reqNote
				+ ", reqExpYearsOfRunning = " + reqExpYearsOfRunning
				+ ", reqExpTimesInWeek = " + reqExpTimesInWeek
				+ ", reqExpAverageTrainingDuration = " + reqExpAverageTrainingDuration
				+ ", reqExpTrainingIntensityIndex = " + reqExpTrainingIntensityIndex
				+ ", reqExpTrainingDistanceIndex = " + reqExpTrainingDistanceIndex
				+ ", internalDistanceValue = " + internalDistanceValue
				+ ", reqExpTrainingPace = " + reqExpTrainingPace
				+ ", internalPaceValue = " + internalPaceValue
				+ ", reqPreferenceTrainingTypeIndex = " + reqPreferenceTrainingTypeIndex
				+ ", reqCurrentPreparationPhaseIndex = " + reqCurrentPreparationPhaseIndex
				+ ", reqNextPreparationPhase = " + Arrays.toString(reqNextPreparationPhase)
				+ ", reqCurrentPracticedSport = " + reqCurrentPracticedSport
				+ ", reqCurrentFitnessLevelIndex = " + reqCurrentFitnessLevelIndex
				+ ", reqImproveWhatIndex = " + reqImproveWhatIndex
				+ ", reqImproveDistanceIndex = " + reqImproveDistanceIndex
				+ ", internalTargetDistanceValue = " + internalTargetDistanceValue
				+ ", reqImprovePace = " + reqImprovePace
				+ ", internalTargetPaceValue = " + internalTargetPaceValue
				+ ", reqRaceDate = " + reqRaceDate
				+ ", reqRaceDistance = " + reqRaceDistance
				+ ", internalRaceDistanceValue = " + internalRaceDistanceValue
				+ ", reqRacePace = " + reqRacePace
				+ ", internalRacePaceValue = " + internalRacePaceValue
				+ "]";
	}

	/**
	 * Starts a fresh request: only the trainer id, the product list and the preparation-phase
	 * array are filled, and every other answer stays null until a wizard page sets it.
	 */
	public InternalWizardData(Long reqTrainerId, Long productId) {
		super();
		this.reqTrainerId = reqTrainerId;
		// Five empty slots, so code that writes into a slot by index does not first have to
		// allocate the array.
		this.reqNextPreparationPhase = new NextPreparationPhase[]{null, null, null, null, null};
		// Initial capacity 1 because exactly one product is added; a null productId would still be
		// stored, since ArrayList accepts null elements.
		this.productList = new ArrayList<Long>(1);
		productList.add(productId);
	}
}
