/*
 * Holds one shared, mutable set of configuration values: radio enables, step and heading model
 * choices, noise variances, reinitialization thresholds, outlier limits and step-detection
 * parameters. getInstance lazily creates the single instance, whose constructor fills every field
 * through applyDefaults. readSetting then overrides values from a Jackson parser, one named value
 * per call, and toString dumps most of them as "$ASET name = value" lines. Calling applyDefaults
 * again resets all fields, replacing radioEnableState and clearing initLocation. Only getInstance
 * is synchronized; field reads and writes take no lock.
 */
package unnamed;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.dorvofen.location.IndoorPosition;

public final class PositioningSettings {
  /**
   * Null until the first getInstance call and never reassigned afterwards, so every caller shares
   * the same object.
   */
  private static PositioningSettings instance = null;
  public boolean wifiEnabled;
  public boolean bluetoothEnabled;
  UpdateType stepUpdaterMethod;
  SimulationType stepSimulatorMethod;
  /**
   * The radioEnableState key edits this object's fields in place, so any holder of the reference
   * sees the change, while applyDefaults swaps in a new object.
   */
  public RadioEnableState radioEnableState;
  public int bluetoothScanInterval;
  boolean useHeading;
  UpdateMode headingMethod;
  boolean useStepDetect;
  boolean useRelativeWifi;
  /**
   * These three private values are assigned only by applyDefaults and read only by toString; no
   * readSetting key changes them.
   */
  private double relativeWifiDead;
  private double relativeWifiVariance;
  private double wifiLowerBound;
  public boolean logApp;
  boolean wifiReceived;
  public boolean logToDB;
  String serverUrl;
  SdkVersion version;
  double headingDiffFactor;
  double headingDiffTerm;
  int resampleInterval;
  double stepLengthStdDev;
  double headingStdDev;
  /**
   * Private, set only in applyDefaults and printed by toString.
   */
  private double initPositionStdDevForSubpath;
  double minInitPositionStdDev;
  double minEffectiveNumber;
  public double stdToUncertaintyRadiusFactor;
  double wifiReinitThresh;
  double wifiReinitFloorThresh;
  double wifiReinitGlobalThresh;
  double minWifiLikelihood;
  double minWifiExpectedLevel;
  double wifiMeasurementVariance;
  double bluetoothMeasurementVariance;
  int minNrWifi;
  /**
   * Starts as the inverse of usePressure inside applyDefaults; a later usePressure key does not
   * recompute it, only its own key does.
   */
  boolean allowNetworkMapBasedFloorTransitions;
  /**
   * Private; these two change only through their readSetting keys and are read only by toString.
   */
  private boolean usePartialWifi;
  private boolean useReducedWifiReinit;
  public double stdDevMin;
  public double stdDevMax;
  int stepsToUnconfirmed;
  int wifiLevelOffset;
  int minNrRadioForReinit;
  int wifiReinitCounterThreshold;
  double wifiReinitTimeThreshold;
  int wifiReinitCounterThresholdExtraIfPressure;
  double wifiReinitTimeThresholdExtraIfPressure;
  boolean alwaysDoGlobalReinit;
  boolean useQuickReinit;
  boolean localReinitEnabled;
  boolean floorReinitEnabled;
  boolean globalReinitEnabled;
  boolean usePressure;
  PositioningMode initAlgorithmMode;
  double outlierRejectionMaxThreshold;
  double outlierRejectionMaxPosDiffThreshold;
  double outlierRejectionMaxNegDiffThreshold;
  /**
   * Null by default; the initLocation key builds a new position, and toString prints null while it
   * is unset.
   */
  IndoorPosition initLocation;
  double minNodeDistThreshold;
  public double stepLength;
  double stepThreshold;
  double minTimeDiffForHeadingReport;
  double minHeadingDiffForHeadingReport;
  double minStepIntervalInSec;
  boolean useGyro;
  public boolean useSLHeading;
  double thresholdFactor;
  double maxBufferTime;

  
  /**
   * Private so instances come only from getInstance; defaults are in place before the object is
   * returned.
   */
  private PositioningSettings() {
    applyDefaults();
  }
  /**
   * Overwrites every instance field, so calling it discards anything readSetting loaded. Order
   * matters in one place: usePressure must be assigned before
   * allowNetworkMapBasedFloorTransitions, which is derived from it.
   */
  public final void applyDefaults() 
  {
	  this.wifiEnabled = true;
	  this.bluetoothEnabled = true;
	  this.stepUpdaterMethod = UpdateType.HEADING_DEPENDENT_UPDATE;
	  this.stepSimulatorMethod = SimulationType.HEADING_AND_JUMP_DEPENDENT_SIM;
	  // A fresh object on each call, so edits made through an earlier reference do not carry over.
	  this.radioEnableState = new RadioEnableState(BluetoothEnableState.ON, Wifi24GHzEnableState.ON, Wifi5GHzEnableState.ON);
	  this.bluetoothScanInterval = 1300;
	  this.useHeading = true;
	  this.headingMethod = UpdateMode.TIME_AND_MEASUREMENT_UPDATE;
	  this.useStepDetect = true;
	  this.useRelativeWifi = true;
	  this.relativeWifiDead = 5.0;
	  this.relativeWifiVariance = 125.0;
	  this.wifiLowerBound = -130.0;
	  this.logApp = false;
	  this.wifiReceived = false;
	  this.logToDB = true;
	  // Reads a JVM system property each time defaults are applied, falling back to the built-in
	  // default when the property is not set.
	  this.serverUrl = System.getProperty("com.dorvofen.location.serverUrl", "http://positioning-service.example");
	  this.version = new SdkVersion("2.1.3");
	  this.headingDiffFactor = 1.0;
	  this.headingDiffTerm = 0.2;
	  this.resampleInterval = 5;
	  this.stepLengthStdDev = 0.7;
	  this.headingStdDev = 0.5;
	  this.initPositionStdDevForSubpath = 0.1;
	  this.minInitPositionStdDev = 1.0;
	  this.minEffectiveNumber = 0.9;
	  this.stdToUncertaintyRadiusFactor = 1.5;
	  this.wifiReinitThresh = -1.55;
	  this.wifiReinitFloorThresh = -1.6275000000000002;
	  this.wifiReinitGlobalThresh = -1.6275000000000002;
	  this.minWifiLikelihood = 0.0;
	  this.minWifiExpectedLevel = -100.0;
	  this.wifiMeasurementVariance = 125.0;
	  this.bluetoothMeasurementVariance = 80.0;
	  this.minNrWifi = 2;
	  this.usePartialWifi = false;
	  this.useReducedWifiReinit = false;
	  this.stdDevMin = 1.5;
	  this.stdDevMax = 10.0;
	  this.stepsToUnconfirmed = 20;
	  this.wifiLevelOffset = 0;
	  this.minNrRadioForReinit = 3;
	  this.wifiReinitCounterThreshold = 2;
	  this.wifiReinitTimeThreshold = 8.0;
	  this.wifiReinitCounterThresholdExtraIfPressure = 5;
	  this.wifiReinitTimeThresholdExtraIfPressure = 12.0;
	  this.alwaysDoGlobalReinit = false;
	  this.useQuickReinit = true;
	  this.localReinitEnabled = true;
	  this.floorReinitEnabled = true;
	  this.globalReinitEnabled = true;
	  this.usePressure = false;
	  // Derived from usePressure just above, so with the default false this starts true.
	  this.allowNetworkMapBasedFloorTransitions = !this.usePressure;
	  this.initAlgorithmMode = PositioningMode.DR_WIFI;
	  this.outlierRejectionMaxThreshold = -10.0;
	  this.outlierRejectionMaxPosDiffThreshold = 30.0;
	  this.outlierRejectionMaxNegDiffThreshold = -30.0;
	  this.initLocation = null;
	  this.minNodeDistThreshold =1.0;
	  this.stepLength = 0.7;
	  this.stepThreshold = 0.12;
	  this.minTimeDiffForHeadingReport = 0.1;
	  this.minHeadingDiffForHeadingReport = 0.05;
	  this.minStepIntervalInSec = 0.32;
	  this.useGyro = true;
	  this.useSLHeading = true;
	  this.thresholdFactor = 2.5;
	  this.maxBufferTime = 1.0;
  }
  
  /**
   * Synchronized lazy creation, so concurrent first calls cannot build two instances; later field
   * access is not locked.
   */
  public static synchronized PositioningSettings getInstance() {
    if (instance == null) {
      instance = new PositioningSettings();
    }
    return instance;
  }
  
 
  /**
   * One line per entry; several printed names differ from the fields (useRelative, relWifiDead,
   * relWifiVariance, resInterval), and fields such as wifiEnabled, serverUrl, stdDevMin,
   * minWifiExpectedLevel and alwaysDoGlobalReinit are not printed.
   */
  @Override
  public final String toString() {
    String outputString=("");
    outputString=(outputString+"$ASET useStepDetect = "+useStepDetect+"\n");
    outputString=(outputString+"$ASET stepUpdaterMethod = "+stepUpdaterMethod+"\n");
    outputString=(outputString+"$ASET stepSimulatorMethod = "+stepSimulatorMethod+"\n");
    outputString=(outputString+"$ASET radioEnableState = "+radioEnableState+"\n");
    outputString=(outputString+"$ASET bluetoothScanInterval = "+bluetoothScanInterval+"\n");
    outputString=(outputString+"$ASET useHeading = "+useHeading+"\n");
    outputString=(outputString+"$ASET headingMethod = "+headingMethod+"\n");
    outputString=(outputString+"$ASET useRelative = "+useRelativeWifi+"\n");
    outputString=(outputString+"$ASET usePressure = "+usePressure+"\n");
    outputString=(outputString+"$ASET relWifiDead = "+relativeWifiDead+"\n");
    outputString=(outputString+"$ASET relWifiVariance = "+relativeWifiVariance+"\n");
    outputString=(outputString+"$ASET allowNetworkMapBasedFloorTransitions = "+allowNetworkMapBasedFloorTransitions+"\n");
    // toString is called explicitly here, so a null initAlgorithmMode throws NullPointerException,
    // unlike initLocation on the next line, which prints null.
    outputString=(outputString+"$ASET initAlgorithmMode = "+initAlgorithmMode.toString()+"\n");
    outputString=(outputString+"$ASET initLocation = "+initLocation+"\n");
    
 
    outputString=(outputString+"$ASET wifiLowerBound = "+wifiLowerBound+"\n");
    outputString=(outputString+"$ASET logApp = "+logApp+"\n");
    // Literal values rather than fields: this entry and the kalmanGain and four method entries
    // below print the same text whatever the settings are.
    outputString=(outputString+"$ASET useWifiLock = "+false+"\n");
    outputString=(outputString+"$ASET wifiReceived = "+wifiReceived+"\n");
    outputString=(outputString+"$ASET logToDB = "+logToDB+"\n");
    outputString=(outputString+"$ASET useWifiModeScanOnly = "+false+"\n");
    
  
    outputString=(outputString+"$ASET headingDiffFactor = "+headingDiffFactor+"\n");
    outputString=(outputString+"$ASET headingDiffTerm = "+headingDiffTerm+"\n");
    outputString=(outputString+"$ASET minEffectiveNumber = "+minEffectiveNumber+"\n");
    outputString=(outputString+"$ASET resInterval = "+resampleInterval+"\n");
    outputString=(outputString+"$ASET stepLengthStdDev = "+stepLengthStdDev+"\n");
    outputString=(outputString+"$ASET headingStdDev = "+headingStdDev+"\n");
    
    outputString=(outputString+"$ASET initPositionStdDevForSubpath = "+initPositionStdDevForSubpath+"\n");
    outputString=(outputString+"$ASET minInitPositionStdDev = "+minInitPositionStdDev+"\n");
    outputString=(outputString+"$ASET minNodeDistThreshold = "+minNodeDistThreshold+"\n");
    outputString=(outputString+"$ASET stdToUncertaintyRadiusFactor = "+stdToUncertaintyRadiusFactor+"\n");
    outputString=(outputString+"$ASET kalmanGain = "+3.1+"\n");
    outputString=(outputString+"$ASET wifiReinitThresh = "+wifiReinitThresh+"\n");
    outputString=(outputString+"$ASET wifiReinitFloorThresh = "+wifiReinitFloorThresh+"\n");
    outputString=(outputString+"$ASET wifiReinitGlobalThresh = "+wifiReinitGlobalThresh+"\n");
    outputString=(outputString+"$ASET wifiMeasurementVariance = "+wifiMeasurementVariance+"\n");
    outputString=(outputString+"$ASET bluetoothMeasurementVariance = "+bluetoothMeasurementVariance+"\n");
    outputString=(outputString+"$ASET minNrWifi = "+minNrWifi+"\n");
    outputString=(outputString+"$ASET minWifiLikelihood = "+minWifiLikelihood+"\n");
  
    outputString=(outputString+"$ASET usePartialWifi = "+usePartialWifi+"\n");
    outputString=(outputString+"$ASET useReducedWifiReinit = "+useReducedWifiReinit+"\n");
   
    outputString=(outputString+"$ASET stepsToUnconfirmed = "+stepsToUnconfirmed+"\n");
  
    outputString=(outputString+"$ASET wifiLevelOffset = "+wifiLevelOffset+"\n");
    outputString=(outputString+"$ASET minNrRadioForReinit = "+minNrRadioForReinit+"\n");
    outputString=(outputString+"$ASET wifiReinitCounterThreshold = "+wifiReinitCounterThreshold+"\n");
    outputString=(outputString+"$ASET wifiReinitTimeThreshold = "+wifiReinitTimeThreshold+"\n");
    outputString=(outputString+"$ASET wifiReinitCounterThresholdExtraIfPressure = "+wifiReinitCounterThresholdExtraIfPressure+"\n");
    outputString=(outputString+"$ASET wifiReinitTimeThresholdExtraIfPressure = "+wifiReinitTimeThresholdExtraIfPressure+"\n");
    outputString=(outputString+"$ASET outlierRejectionMaxThreshold = "+outlierRejectionMaxThreshold+"\n");
    outputString=(outputString+"$ASET outlierRejectionMaxPosDiffThreshold = "+outlierRejectionMaxPosDiffThreshold+"\n");
    outputString=(outputString+"$ASET outlierRejectionMaxNegDiffThreshold = "+outlierRejectionMaxNegDiffThreshold+"\n");
   
    outputString=(outputString+"$ASET useQuickReinit = "+useQuickReinit+"\n");
    outputString=(outputString+"$ASET localReinitEnabled = "+localReinitEnabled+"\n");
    outputString=(outputString+"$ASET floorReinitEnabled = "+floorReinitEnabled+"\n");
    outputString=(outputString+"$ASET globalReinitEnabled = "+globalReinitEnabled+"\n");
    
    outputString=(outputString+"$ASET makeNetPosFeasibleMethod = "+0+"\n");
    outputString=(outputString+"$ASET headingDifferenceLikelihoodMethodInMap = "+0+"\n");
    outputString=(outputString+"$ASET updateWeightsMethod = "+0+"\n");
    outputString=(outputString+"$ASET headingDifferenceLikelihoodMethodInNavFilter = "+0+"\n");
   

  
    outputString=(outputString+"$ASET minNodeDistThreshold = "+minNodeDistThreshold+"\n");
    outputString=(outputString+"$ASET stepLength = "+stepLength+"\n");
    outputString=(outputString+"$ASET stepThreshold = "+stepThreshold+"\n");
    outputString=(outputString+"$ASET minTimeDiffForHeadingReport = "+minTimeDiffForHeadingReport+"\n");
    outputString=(outputString+"$ASET minHeadingDiffForHeadingReport = "+minHeadingDiffForHeadingReport+"\n");
    outputString=(outputString+"$ASET minStepIntervalInSec = "+minStepIntervalInSec+"\n");
    outputString=(outputString+"$ASET useGyro = "+useGyro+"\n");
    outputString=(outputString+"$ASET useSLHeading = "+useSLHeading+"\n");
    outputString=(outputString+"$ASET thresholdFactor = "+thresholdFactor+"\n");
    outputString=(outputString+"$ASET maxBufferTime = "+maxBufferTime+"\n");
    
    return outputString;
   
  }
  
  /**
   * Any exception from UpdateType.parse leaves stepUpdaterMethod unchanged and returns false;
   * readSetting ignores the result, so an unparseable name is dropped silently.
   */
  private boolean parseStepUpdaterMethod(String method) {
    boolean enumFound;
    try {
       stepUpdaterMethod= UpdateType.parse(method);
      enumFound=true;
    } catch (Exception e) {
      enumFound=false;
    }
    return enumFound;
  }
  
  /**
   * Same pattern as parseStepUpdaterMethod, for SimulationType.
   */
  private boolean parseStepSimulatorMethod(String method) {
    boolean enumFound;
    try {
       stepSimulatorMethod=SimulationType.parse(method);
      enumFound=true;
    } catch (Exception e) {
      enumFound=false;
    }
    return enumFound;
  }
  
  /**
   * Matches the three names ignoring case, so "time_update_only" is accepted; other text keeps
   * headingMethod and returns false, and a null method throws NullPointerException from
   * equalsIgnoreCase.
   */
  private boolean parseHeadingMethod(String method) {
    boolean enumFound;
    if (method.equalsIgnoreCase("TIME_UPDATE_ONLY")) {
       headingMethod=UpdateMode.TIME_UPDATE_ONLY;
      enumFound=true;
    } 
    else if (method.equalsIgnoreCase("MEASUREMENT_UPDATE_ONLY")) {
       headingMethod=UpdateMode.MEASUREMENT_UPDATE_ONLY;
      enumFound=true;
    }
    else if (method.equalsIgnoreCase("TIME_AND_MEASUREMENT_UPDATE")) {
       headingMethod=UpdateMode.TIME_AND_MEASUREMENT_UPDATE;
      enumFound=true;
    }
    else {
      enumFound=false;
    }
    return enumFound;
  }
  
  // Applies the setting with the given name from the reader; returns false for an unknown name.
  public final boolean readSetting(JsonParser reader, String name) throws IOException {
    // The parser must already sit on the value token for name. getBooleanValue, getIntValue and
    // getDoubleValue read that token and throw if it is not a boolean or number, whereas
    // getValueAsDouble converts instead. JSON keys enableWifi and enableBluetooth map to
    // wifiEnabled and bluetoothEnabled.
    if ("enableWifi".equals(name)) {
       wifiEnabled= reader.getBooleanValue();
    } 
    else if ("enableBluetooth".equals(name)) {
       bluetoothEnabled= reader.getBooleanValue();
    }
    else if ("stepUpdaterMethod".equals(name)) {
      parseStepUpdaterMethod(reader.getText());
    }
    else if ("stepSimulatorMethod".equals(name)) {
      parseStepSimulatorMethod(reader.getText());
    }
    else if ("radioEnableState".equals(name)) {
      // Expects the current token to be the START_OBJECT of the nested value; each pass reads a
      // field name, advances to its value and parses it. Values must be scalars, because a nested
      // object's END_OBJECT would end the loop early. Fields are changed in place, so omitted keys
      // keep their previous state.
      RadioEnableState state=radioEnableState;
      JsonParser radioReader=reader;
      while (radioReader.nextToken() != JsonToken.END_OBJECT) {
        String fieldName=radioReader.currentName();
        radioReader.nextToken();
        // Enum.valueOf needs the exact constant name, so "on" or any unknown text throws, is
        // swallowed, and leaves that radio's state as it was.
        if ("bluetoothEnableState".equals(fieldName)) {
          String bluetoothEnableState=radioReader.getText();
          try {
            state.bluetoothState=BluetoothEnableState.parse(bluetoothEnableState);
          } catch (Exception e) {
          }
        }
        else if ("wifi2p4GHzEnableState".equals(fieldName)) {
          String wifi2p4GHzEnableState=radioReader.getText();
          try {
            state.wifi24GHzState=Wifi24GHzEnableState.parse(wifi2p4GHzEnableState);
          } catch (Exception e) {
          }
          
        }
        else if ("wifi5GHzEnableState".equals(fieldName)) {
          String wifi5GHzEnableState = radioReader.getText();
          try {
            state.wifi5GHzState=Wifi5GHzEnableState.parse(wifi5GHzEnableState);
          } catch (Exception e) {
          }
        }
      }
    }
    else if ("bluetoothScanInterval".equals(name)) {
      bluetoothScanInterval=reader.getIntValue();
    }
    else if ("useHeading".equals(name)) {
      useHeading=reader.getBooleanValue();
    }
    else if ("headingMethod".equals(name)) {
      parseHeadingMethod(reader.getText());
    }
    else if ("useStepDetect".equals(name)) {
      useStepDetect= reader.getBooleanValue();
    }
    
    else if ("useRelativeWifi".equals(name)) {
      useRelativeWifi=reader.getBooleanValue();
    }
   
    else if ("resampleInterval".equals(name)) {
      // Only positive values are kept; 0 or a negative number leaves resampleInterval unchanged,
      // for example at 5 after applyDefaults.
      int tmpVal=reader.getIntValue();
      if (tmpVal > 0) {
        resampleInterval=tmpVal;
      }
    }
    else if ("stepLengthStdDev".equals(name)) {
      // Negative standard deviations are ignored here and in the similar branches below; zero is
      // accepted.
      double tmpVal=reader.getDoubleValue();
      if (tmpVal >= 0) {
        stepLengthStdDev=tmpVal;
      }
    }
    else if ("headingStdDev".equals(name)) {
      double tmpVal=reader.getDoubleValue();
      if (tmpVal >= 0) {
        headingStdDev = tmpVal;
      }
    }
   
    else if ("minInitPositionStdDev".equals(name)) {
      double tmpVal=reader.getDoubleValue();
      if (tmpVal >= 0) {
        minInitPositionStdDev=tmpVal;
      }
    }
    else if ("minEffectiveNumber".equals(name)) {
      // Accepted only within [0, 1] inclusive; 1.2, for example, is dropped and the previous value
      // stays.
      double tmpVal = reader.getDoubleValue();
      if (0<=tmpVal && tmpVal<=1) {
        minEffectiveNumber=tmpVal;
      }
    }
    else if ("stdToUncertaintyRadiusFactor".equals(name)) {
      double tmpVal=reader.getDoubleValue();
      if (tmpVal >= 0) {
        stdToUncertaintyRadiusFactor=tmpVal;
      }
    }
    else if ("wifiReinitThresh".equals(name)) {
       // The three reinit thresholds, like most keys below, are stored without any range check.
       wifiReinitThresh = reader.getDoubleValue();
    }
    else if ("wifiReinitFloorThresh".equals(name)) {
       wifiReinitFloorThresh = reader.getDoubleValue();
    }
    else if ("wifiReinitGlobalThresh".equals(name)) {
       wifiReinitGlobalThresh =reader.getDoubleValue();
    }
    else if ("minWifiLikelihood".equals(name)) {
      // Only non-negative likelihood floors are kept.
      double tmpVal=reader.getDoubleValue();
      if (tmpVal >= 0) {
        minWifiLikelihood=tmpVal;
      }
    }
    else if ("minWifiExpectedLevel".equals(name)) {
       minWifiExpectedLevel =reader.getDoubleValue();
    }
    else if ("wifiMeasurementVariance".equals(name)) {
       // getValueAsDouble also accepts numeric text such as "125"; text that cannot be parsed
       // yields 0.0 rather than an exception.
       wifiMeasurementVariance =reader.getValueAsDouble();
    }
    else if ("bluetoothMeasurementVariance".equals(name)) {
       bluetoothMeasurementVariance =reader.getValueAsDouble();
    }
    else if ("allowNetworkMapBasedFloorTransitions".equals(name)) {
      // No other key changes this value; setting usePressure below leaves it as it was.
      allowNetworkMapBasedFloorTransitions = reader.getBooleanValue();
    }
    else if ("usePartialWifi".equals(name)) {
       usePartialWifi = reader.getBooleanValue();
    }
    else if ("useReducedWifiReinit".equals(name)) {
      useReducedWifiReinit = reader.getBooleanValue();
    }
    else if ("stdDevMin".equals(name)) {
       stdDevMin = reader.getDoubleValue();
    }
    else if ("stdDevMax".equals(name)) {
       stdDevMax = reader.getDoubleValue();
    }
    else if ("stepsToUnconfirmed".equals(name)) {
       stepsToUnconfirmed = reader.getIntValue();
    }
    else if ("wifiLevelOffset".equals(name)) {
      wifiLevelOffset = reader.getIntValue();
    }
    else if ("minNrRadioForReinit".equals(name)) {
      minNrRadioForReinit = reader.getIntValue();
    }
    else if ("wifiReinitCounterThreshold".equals(name)) {
      wifiReinitCounterThreshold = reader.getIntValue();
    }
    else if ("wifiReinitTimeThreshold".equals(name)) {
       wifiReinitTimeThreshold = reader.getDoubleValue();
    }
    else if ("wifiReinitCounterThresholdExtraIfPressure".equals(name)) {
      wifiReinitCounterThresholdExtraIfPressure = reader.getIntValue();
    }
    else if ("wifiReinitTimeThresholdExtraIfPressure".equals(name)) {
       wifiReinitTimeThresholdExtraIfPressure = reader.getDoubleValue();
    }
    else if ("alwaysDoGlobalReinit".equals(name)) {
      alwaysDoGlobalReinit = reader.getBooleanValue();
    }
    else if ("useQuickReinit".equals(name)) {
       useQuickReinit = reader.getBooleanValue();
    }
    else if ("usePressure".equals(name)) {
       usePressure = reader.getBooleanValue();
    }
    else if ("stepThreshold".equals(name)) {
      // Negative step thresholds are ignored.
      double tmpVal =reader.getDoubleValue();
      if (tmpVal >= 0) {
        stepThreshold = tmpVal;
      }
    }
    else if ("minStepIntervalInSec".equals(name)) {
      // Stored without a range check, unlike stepThreshold above.
      minStepIntervalInSec = reader.getDoubleValue();
    }
    else if ("useGyro".equals(name)) {
      useGyro = reader.getBooleanValue();
    }
    else if ("localReinitEnabled".equals(name)) {
       localReinitEnabled = reader.getBooleanValue();
    }
    else if ("floorReinitEnabled".equals(name)) {
       floorReinitEnabled = reader.getBooleanValue();
    }
    else if ("globalReinitEnabled".equals(name)) {
       globalReinitEnabled = reader.getBooleanValue();
    }
    else if ("headingMethod".equals(name)) {
      parseHeadingMethod(reader.getText());
    }
    else if ("initLocation".equals(name)) {
      // Coordinates restart at zero on every read, so a missing latitude, longitude or floorNr
      // becomes 0 instead of keeping the old location. The loop walks the nested object like the
      // radioEnableState branch, skips unknown scalar fields, and then replaces initLocation with
      // a new position.
      double latitude = 0;
		    double longitude = 0;
		    int floor = 0;
      JsonParser initLocationReader=reader;
      while (initLocationReader.nextToken() != JsonToken.END_OBJECT) {
        String fieldName=initLocationReader.currentName();
        initLocationReader.nextToken();
        if ("latitude".equals(fieldName)) {
           latitude =initLocationReader.getValueAsDouble();
        }
        else if ("longitude".equals(fieldName)) {
           longitude =initLocationReader.getValueAsDouble();
        }
        else if ("floorNr".equals(fieldName)) {
           // Read with getIntValue, so floorNr must be a JSON number, while the coordinates go
           // through the converting getValueAsDouble.
           floor=initLocationReader.getIntValue();
        }
      
      }
      initLocation=new IndoorPosition(latitude, longitude, floor);
    }
    else {
      // Reached only for names matching no branch; the reader is not advanced past the value.
      return false;
    }
    // Any recognized name returns true, even when its value failed a range check or an enum parse
    // and was discarded.
    return true;
  }
}
