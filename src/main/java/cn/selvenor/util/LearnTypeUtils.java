/*
 * Maps learnType codes to server-side values: the unit id sent with requests, and whether a report
 * shows accuracy or a score. Both compare strings, so a null learnType falls to the general case.
 */
package cn.selvenor.util;

import cn.selvenor.domain.Unit;

/** 学习类型（learnType）的规则 */
public class LearnTypeUtils {

	/** 服务器使用的单元号：类型 5、17、30 为固定的 -1、-3、-5，否则为当前单元（无则 -1） */
	public static String getUnitId(String learnType, Unit unit) {
		if ("5".equals(learnType)) {
			return "-1";
		}
		if ("17".equals(learnType)) {
			return "-3";
		}
		if ("30".equals(learnType)) {
			return "-5";
		}
		// For example, learnType "3" with no current unit, or with a unit lacking an id, gives
		// "-1", the same as type 5.
		return unit == null || unit.getUnitid() == null ? "-1" : String.valueOf(unit.getUnitid());
	}

	/** 练习类报告显示正确率，计时测试类（2、12、13、15、16）显示分数 */
	public static boolean isAccuracyType(String learnType) {
		return !java.util.Arrays.asList("2", "12", "13", "15", "16").contains(learnType);
	}
}
