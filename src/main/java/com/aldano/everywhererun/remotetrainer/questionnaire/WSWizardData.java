/*
 * Carries twenty-seven request values as a plain bean that Jackson can fill from JSON and write
 * back out. Each field is private and reached only through a matching getter and setter pair, and
 * Jackson takes each JSON key from those accessor names. The fields use boxed types and
 * references, so any key missing from the input leaves its field null rather than zero or false.
 * No method checks or converts a value: each setter stores its argument as given, and each getter
 * hands back the stored reference. toString gives a one-line dump for logging.
 */
package com.aldano.everywhererun.remotetrainer.questionnaire;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;
import java.util.List;

/**
 * Jackson skips unknown JSON keys here instead of throwing during deserialization, so extra keys
 * in the input don't stop parsing. Without this annotation, any key that has no matching setter
 * becomes an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WSWizardData extends AbstactWizardData {
	/**
	 * Boxed Long rather than long, so an absent or JSON-null id stays null and can be told apart
	 * from 0.
	 */
	private Long reqTrainerId;
	/**
	 * Jackson fills this with a List implementation of its own choosing. The setter keeps the list
	 * it is given and the getter returns that same instance, so an edit made through either one is
	 * shared.
	 */
	private List<Long> productList;
	private UserLevel reqUserLevel;
	private TargetLevel reqTargetLevel;
	private Long subscriptionStart;
	private Integer reqTimesForWeek;
	private Integer reqSessionDuration;
	private Integer reqTotalPlanDuration;
	private String reqNote;
	private String reqExpYearsOfRunning;
	private Integer reqExpTimesInWeek;
	private Integer reqExpAverageTrainingDuration;
	private TrainingIntensity reqExpTrainingIntensity;
	private String reqExpTrainingDistance;
	private String reqExpTrainingPace;
	private FavoriteTrainingType reqPreferenceTrainingType;
	private CurrentPreparationPhase reqCurrentPreparationPhase;
	/**
	 * C-style array declaration, equivalent to NextPreparationPhase[]. A JSON array binds here
	 * element by element, while JSON null or a missing key leaves the field null.
	 */
	private NextPreparationPhase reqNextPreparationPhase[];
	private CurrentFitnessLevel reqCurrentFitnessLevel;
	private String reqCurrentPracticedSport;
	private ImprovementTarget reqImproveWhat;
	private String reqImproveDistance;
	private String reqImprovePace;
	private Long reqRaceDate;
	private Double reqRaceDistance;
	private String reqRacePace;
	private Integer subscriptionDuration;
	
	/**
	 * Jackson needs this public no-argument constructor to create the instance before it calls the
	 * setters. If another constructor is added, this one must stay or deserialization fails.
	 */
	public WSWizardData() {
	
	}
	
	/**
	 * Each getX below also sets the key Jackson writes when serializing; for example,
	 * getReqTrainerId produces the key reqTrainerId.
	 */
	public List<Long> getProductList() {
		return productList;
	}
	
	public CurrentFitnessLevel getReqCurrentFitnessLevel() {
		return reqCurrentFitnessLevel;
	}
	
	public String getReqCurrentPracticedSport() {
		return reqCurrentPracticedSport;
	}
	
	public CurrentPreparationPhase getReqCurrentPreparationPhase() {
		return reqCurrentPreparationPhase;
	}
	
	public Integer getReqExpAverageTrainingDuration() {
		return reqExpAverageTrainingDuration;
	}
	
	public Integer getReqExpTimesInWeek() {
		return reqExpTimesInWeek;
	}
	
	public String getReqExpTrainingDistance() {
		return reqExpTrainingDistance;
	}
	
	public TrainingIntensity getReqExpTrainingIntensity() {
		return reqExpTrainingIntensity;
	}
	
	public String getReqExpTrainingPace() {
		return reqExpTrainingPace;
	}
	
	public String getReqExpYearsOfRunning() {
		return reqExpYearsOfRunning;
	}
	
	public String getReqImproveDistance() {
		return reqImproveDistance;
	}
	
	public String getReqImprovePace() {
		return reqImprovePace;
	}
	
	public ImprovementTarget getReqImproveWhat() {
		return reqImproveWhat;
	}
	
	/**
	 * Returns the stored array itself, not a copy, so writing into it changes this object.
	 */
	public NextPreparationPhase[] getReqNextPreparationPhase() {
		return reqNextPreparationPhase;
	}
	
	public String getReqNote() {
		return reqNote;
	}
	
	public FavoriteTrainingType getReqPreferenceTrainingType() {
		return reqPreferenceTrainingType;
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
	
	public Integer getReqSessionDuration() {
		return reqSessionDuration;
	}
	
	public TargetLevel getReqTargetLevel() {
		return reqTargetLevel;
	}
	
	public Integer getReqTimesForWeek() {
		return reqTimesForWeek;
	}
	
	public Integer getReqTotalPlanDuration() {
		return reqTotalPlanDuration;
	}
	
	public Long getReqTrainerId() {
		return reqTrainerId;
	}
	
	public UserLevel getReqUserLevel() {
		return reqUserLevel;
	}
	
	public Integer getSubscriptionDuration() {
		return subscriptionDuration;
	}
	
	public Long getSubscriptionStart() {
		return subscriptionStart;
	}
	
	/**
	 * Jackson binds the JSON key productList through this setter. Renaming a setter changes the
	 * key it accepts, and because unknown keys are ignored, input using the old key is then
	 * dropped silently instead of failing.
	 */
	public void setProductList(List<Long> productList) {
		this.productList = productList;
	}
	
	public void setReqCurrentFitnessLevel(CurrentFitnessLevel reqCurrentFitnessLevel) {
		this.reqCurrentFitnessLevel = reqCurrentFitnessLevel;
	}
	
	public void setReqCurrentPracticedSport(String reqCurrentPracticedSport) {
		this.reqCurrentPracticedSport = reqCurrentPracticedSport;
	}
	
	public void setReqCurrentPreparationPhase(CurrentPreparationPhase reqCurrentPreparationPhase) {
		this.reqCurrentPreparationPhase = reqCurrentPreparationPhase;
	}
	
	public void setReqExpAverageTrainingDuration(Integer reqExpAverageTrainingDuration) {
		this.reqExpAverageTrainingDuration = reqExpAverageTrainingDuration;
	}
	
	public void setReqExpTimesInWeek(Integer reqExpTimesInWeek) {
		this.reqExpTimesInWeek = reqExpTimesInWeek;
	}
	
	public void setReqExpTrainingDistance(String reqExpTrainingDistance) {
		this.reqExpTrainingDistance = reqExpTrainingDistance;
	}
	
	public void setReqExpTrainingIntensity(TrainingIntensity reqExpTrainingIntensity) {
		this.reqExpTrainingIntensity = reqExpTrainingIntensity;
	}
	
	public void setReqExpTrainingPace(String reqExpTrainingPace) {
		this.reqExpTrainingPace = reqExpTrainingPace;
	}
	
	public void setReqExpYearsOfRunning(String reqExpYearsOfRunning) {
		this.reqExpYearsOfRunning = reqExpYearsOfRunning;
	}
	
	public void setReqImproveDistance(String reqImproveDistance) {
		this.reqImproveDistance = reqImproveDistance;
	}
	
	public void setReqImprovePace(String reqImprovePace) {
		this.reqImprovePace = reqImprovePace;
	}
	
	public void setReqImproveWhat(ImprovementTarget reqImproveWhat) {
		this.reqImproveWhat = reqImproveWhat;
	}
	
	/**
	 * Stores the given array reference, so later changes the caller makes to that array show up
	 * here.
	 */
	public void setReqNextPreparationPhase(NextPreparationPhase[] reqNextPreparationPhase) {
		this.reqNextPreparationPhase = reqNextPreparationPhase;
	}
	
	public void setReqNote(String reqNote) {
		this.reqNote = reqNote;
	}
	
	public void setReqPreferenceTrainingType(FavoriteTrainingType reqPreferenceTrainingType) {
		this.reqPreferenceTrainingType = reqPreferenceTrainingType;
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
	
	public void setReqSessionDuration(Integer reqSessionDuration) {
		this.reqSessionDuration = reqSessionDuration;
	}
	
	public void setReqTargetLevel(TargetLevel reqTargetLevel) {
		this.reqTargetLevel = reqTargetLevel;
	}
	
	public void setReqTimesForWeek(Integer reqTimesForWeek) {
		this.reqTimesForWeek = reqTimesForWeek;
	}
	
	public void setReqTotalPlanDuration(Integer reqTotalPlanDuration) {
		this.reqTotalPlanDuration = reqTotalPlanDuration;
	}
	
	public void setReqTrainerId(Long reqTrainerId) {
		this.reqTrainerId = reqTrainerId;
	}
	
	public void setReqUserLevel(UserLevel reqUserLevel) {
		this.reqUserLevel = reqUserLevel;
	}
	
	public void setSubscriptionDuration(Integer subscriptionDuration) {
		this.subscriptionDuration = subscriptionDuration;
	}
	
	public void setSubscriptionStart(Long subscriptionStart) {
		this.subscriptionStart = subscriptionStart;
	}
	
	@Override
	public String toString() {
		// Builds one line naming each of the twenty-seven fields declared in this class, but none
		// from AbstactWizardData. Null values print as "null". The array goes through
		// Arrays.toString, so two elements print as "[X, Y]" using each element's toString, rather
		// than as a type-and-hash string.
		return "WSWizardData [reqTrainerId = " + reqTrainerId + ", productList = " + productList + ", " +
		       "reqUserLevel = " + reqUserLevel + ", reqTargetLevel = " + reqTargetLevel + ", " +
		       "subscriptionStart = " + subscriptionStart + ", reqTimesForWeek = " + reqTimesForWeek +
		       ", reqSessionDuration = " + reqSessionDuration + ", reqTotalPlanDuration = " +
		       reqTotalPlanDuration + ", reqNote = " + reqNote + ", reqExpYearsOfRunning = " +
		       reqExpYearsOfRunning + ", reqExpTimesInWeek = " + reqExpTimesInWeek + ", " +
		       "reqExpAverageTrainingDuration = " + reqExpAverageTrainingDuration + ", " +
		       "reqExpTrainingIntensity = " + reqExpTrainingIntensity + ", reqExpTrainingDistance = " +
		       reqExpTrainingDistance + ", reqExpTrainingPace = " + reqExpTrainingPace + ", " +
		       "reqPreferenceTrainingType = " + reqPreferenceTrainingType + ", " +
		       "reqCurrentPreparationPhase = " + reqCurrentPreparationPhase + ", " +
		       "reqNextPreparationPhase = " + Arrays.toString(reqNextPreparationPhase) + ", " +
		       "reqCurrentFitnessLevel = " + reqCurrentFitnessLevel + ", reqCurrentPracticedSport = " +
		       reqCurrentPracticedSport + ", reqImproveWhat = " + reqImproveWhat + ", " +
		       "reqImproveDistance = " + reqImproveDistance + ", reqImprovePace = " + reqImprovePace +
		       ", reqRaceDate = " + reqRaceDate + ", reqRaceDistance = " + reqRaceDistance +
		       ", reqRacePace = " + reqRacePace + ", subscriptionDuration = " + subscriptionDuration + "]";
	}
}
