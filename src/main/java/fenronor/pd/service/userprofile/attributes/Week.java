/*
 * Tracks one week of samples: a week-level total and count, an index into seven Day accumulators,
 * and the week's start time taken from BaseAttributeStatistics for the given timestamp.
 * Serialization writes the day array, total, count, index and start time in that order and reads
 * them back identically. lastActiveDayIndex finds the latest day with data, and toString renders
 * every counter, week and per day, between text pieces produced by decodeString.
 */
package fenronor.pd.service.userprofile.attributes;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Week implements Serializable {

	private static final long serialVersionUID=1L;

	private static long decodeKey = -1360651646131693991L;
	/**
	 * The constructor fills every slot, and readObject replaces the whole array with the stored
	 * one.
	 */
	Day[] days = new Day[7];//7 days in week

	double total = 0;
	int sampleCount = 0;
	int dayIndex = 0;
	
	long startTime;//start week time

	/**
	 * Creates seven empty days so lastActiveDayIndex can read every slot without null checks.
	 */
	public Week(long currentTimeInMillis) {
		for (int i = 0; i < days.length; i++) {
			days[i] = new Day();
		}
		startTime = BaseAttributeStatistics.getWeekStartTime(currentTimeInMillis);
	}

	private  void writeObject(ObjectOutputStream out) throws IOException{
		out.writeObject(days);
		out.writeDouble(total);
		out.writeInt(sampleCount);
		out.writeInt(dayIndex);
		out.writeLong(startTime);
	}

	private void readObject(ObjectInputStream in)throws IOException, ClassNotFoundException{    	
		days=(Day[])in.readObject();
		total=in.readDouble();
		sampleCount=in.readInt();
		dayIndex=in.readInt();
		startTime=in.readLong();
	}

	
	/**
	 * Scans from the last slot backward and returns the first index whose total is nonzero, or -1
	 * when all seven are zero. Example: totals 0,3,0,5,0,0,0 give 3. A day whose samples sum to
	 * zero counts as inactive.
	 */
	public final int lastActiveDayIndex(){
		int index=-1;
		for(int i=6;i>=0;i--){
			if(days[i].total != 0){
				index=i;
				break;
			}
		}

		return index;
	}
	
	/**
	 * Each char after the first is XORed with its position times the first char and with
	 * decodeKey, then cut to 16 bits. The first char only serves as the mask.
	 */
	private static String decodeString(final String encodedString) {
		char[] encodedChars = encodedString.toCharArray();
		char mask = encodedChars[0];
		char[] decodedChars = new char[encodedChars.length - 1];
		for (int i = 1; i < encodedChars.length; i++) {
			char c = encodedChars[i];
			decodedChars[i - 1] = (char) (c ^ (i * mask) ^ decodeKey);
		}

		return new String(decodedChars);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(decodeString("").intern());
		sb.append(startTime);
		sb.append(decodeString("").intern());
		sb.append(decodeString("").intern());
		sb.append(dayIndex);
		sb.append(decodeString("").intern());
		sb.append(decodeString("").intern());
		sb.append(total);
		sb.append(decodeString("").intern());
		sb.append(decodeString("").intern());
		sb.append(sampleCount);
		sb.append(decodeString("").intern());

		// Appends each day's total and sample count in array order.
		for (Day day : days) {
			sb.append(decodeString("").intern());
			sb.append(day.total);
			sb.append(decodeString("").intern());
			sb.append(decodeString("").intern());
			sb.append(day.sampleCount);
			sb.append(decodeString("").intern());
		}
		sb.append(decodeString("").intern());
		return sb.toString();
	}
}
