/*
 * A thirty-day practice report made of four Item blocks: stats, master, answer and accuracy. All
 * Item values are strings except the daily series, which are integer lists. No field is assigned
 * in this code, so every getter returns null until the object is populated from data.
 */
package cn.selvenor.domain;

import java.util.List;

/** 做题报告（近 30 天统计），字段名与服务器返回的键一致 */
public class Report {
	private Item stats, master, answer, accuracy;

	public Item getStats() {
		return stats;
	}

	public Item getMaster() {
		return master;
	}

	public Item getAnswer() {
		return answer;
	}

	public Item getAccuracy() {
		return accuracy;
	}

	/** 一项统计：本人数值、全站平均、排名、满值与每日数值 */
	public static class Item {
		private String score, avgscore, paiming, total, answertimes, avgtimes, accuracy, avgaccuracy;
		private List<Integer> scoreArray, timesArray, arruracyArray;

		public String getScore() {
			return score;
		}

		public String getAvgscore() {
			return avgscore;
		}

		public String getPaiming() {
			return paiming;
		}

		public String getTotal() {
			return total;
		}

		public String getAnswertimes() {
			return answertimes;
		}

		public String getAvgtimes() {
			return avgtimes;
		}

		public String getAccuracy() {
			return accuracy;
		}

		public String getAvgaccuracy() {
			return avgaccuracy;
		}

		public List<Integer> getScoreArray() {
			return scoreArray;
		}

		public List<Integer> getTimesArray() {
			return timesArray;
		}

		public List<Integer> getArruracyArray() {
			return arruracyArray;
		}
	}
}
