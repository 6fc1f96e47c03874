/*
 * Stateless numeric and formatting helpers: Gaussian density, interval and angle folding, array
 * sums, in-place products and normalization, a weighted level ratio, a 3x3 product and hex text.
 * The in-place methods overwrite their first argument.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class MathUtils {
  private static char[] hexDigits={
      '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };
  
  private MathUtils() {
  }
  
  /**
   * Zero-mean normal density: 1/sqrt(2π·variance) times exp(−x²/(2·variance)).
   */
  public static double normalPdf(double x, double  variance) {
    double output;
    output=1.0 / Math.sqrt(2 * Math.PI * variance) * Math.exp(- 1 / (2 * variance) * x * x);
    return output;
  }
  
  /**
   * Uses the magnitude of input, so the sign is dropped: with circumference 10, both 7 and −7 give
   * (12 % 10) − 5 = −3; results lie in [−c/2, c/2).
   */
  public static double wrapToInterval(double input, double circumference) {
    double output;
    double inputPos = Math.abs(input) + (circumference) / 2;
    output=inputPos % circumference - (circumference) / 2;
    return output;
  }
  
  /**
   * Distance to the nearest multiple of π, in [0, π/2]: 3π/4 shifts to 5π/4, mod π gives π/4, then
   * minus π/2 and abs give π/4.
   */
  public static double foldAngle(double angleIn) {
    double angleOut;
    double angleInShifted=Math.abs(angleIn) + Math.PI/2;
      angleOut=Math.abs(angleInShifted%Math.PI - Math.PI/2);
    return angleOut;
  }
  
  /**
   * Running totals, result[i] = x[0]+…+x[i]; an empty array throws at x[0].
   */
  public static double[] cumulativeSum(double[] x) {
    double[] cumSum;
    int nrSamples=x.length;
    cumSum=new double[nrSamples];
    cumSum[0]=x[0];
    for (int i=1; i < nrSamples; i++) {
      cumSum[i]=cumSum[i - 1] + x[i];
    }
    return cumSum;
  }
  
  public static double sum(double[] x) {
    double sum=0.0;
    for (int i=0; i < x.length; i++) {
      sum+=x[i];
    }
    return sum;
  }
  
  public static void multiplyInPlace(double[] x, double[] y) {
   
    for (int i=0; i < x.length; i++) {
      x[i]*=y[i];
    }
  }
  
  /**
   * A zero sum yields NaN or infinite entries.
   */
  public static void  normalizeInPlace(double[] p) {
    double sum=sum(p);
    for (int i=0; i < p.length; i++) {
      p[i]=p[i] / sum;
    }
  }
  
  /**
   * Returns Σ w·(level+100) / Σ (level+100)²; one level −60 with weight 80 gives 80·40/1600 = 2,
   * and empty lists give NaN.
   */
  public static double weightedAverageLevel(ArrayList levels, ArrayList weights) {
    double weightedSum=0.0;
    double normalizationValue=0.0;
    int nrLevels=levels.size();
    for (int i=0; i < nrLevels; i++) {
      weightedSum+=(Double)weights.get(i) * ((Double) levels.get(i) + 100);
      normalizationValue+=((Double) levels.get(i) + 100) * ((Double) levels.get(i) + 100);
    }
    weightedSum=weightedSum / normalizationValue;
    return weightedSum;
  }
  
  public static double[] onesVector(int nr) {
    double[] onesVector=new double[nr];
    for (int k = 0 ; k < onesVector.length ; k++) {
      onesVector[k]=1;
    }
    return onesVector;
  }
  
  public static long utcTimeMillis() {
    Calendar calendar=Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"), Locale.US);
    return calendar.getTimeInMillis();
  }
  
  public static String removeColons(String text) {
    String result="";
    for (int i=0; i < text.length(); i++) {
      if (text.charAt(i) != ':') {
        result=result + text.charAt(i);
      }
    }
    return result;
  }
  
  /**
   * M holds a row-major 3x3 matrix in nine entries; only the first three entries of v are read.
   */
  public static double[] matrixVectorProduct(double[] M, double[] v) {
    double[] MV =new double[3];
    MV[0]=M[0] * v[0] + M[1] * v[1] + M[2] * v[2];
    MV[1]=M[3] * v[0] + M[4] * v[1] + M[5] * v[2];
    MV[2]=M[6] * v[0] + M[7] * v[1] + M[8] * v[2];
    return MV;
  }
  
  /**
   * Two uppercase digits per byte, high nibble first; masking with 0xFF stops sign extension, so
   * byte −1 gives FF.
   */
  public static String bytesToHex(byte[] bytes) {
    char[] hexChars = new char[bytes.length * 2];
    for (int j=0; j < bytes.length; j++) {
      int v=bytes[j] & 0xFF;
      hexChars[j * 2]=hexDigits[v >>> 4];
      hexChars[j * 2 + 1]=hexDigits[v & 0x0F];
    }
    return new String(hexChars);
  }
}
