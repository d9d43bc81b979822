/*
 * Maps a numeric category gid to a CategoryType with one switch; several gids share a type, so
 * 9997 and 9998 both give REFRESH, and 0 to 4 plus 12 all give TODAY_TOPIC.
 */
package com.sollenex.android.publictimeline.ui.holder;

public class CategoryTypeMapper {
	//将分类 gid 映射为 CategoryType
	public static CategoryType toCategoryType(int gid) {
		switch (gid) {
			case 9999:
				return CategoryType.HOT_SPOT;
			case 9996:
				return CategoryType.HOT_TAG;
			case 16:
				return CategoryType.RE_COMMENT;
			case 9997:
			case 9998:
				return CategoryType.REFRESH;
			case 17:
				return CategoryType.TODAY_HOTS;
			case 9:
				return CategoryType.RECOMMEND;
			case 99:
				return CategoryType.RECOMMEND_ARTICLE;
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 12:
				return CategoryType.TODAY_TOPIC;
			case 15:
				return CategoryType.RE_PASTE;
			case 14:
				return CategoryType.AD;
			case 18:
				return CategoryType.TOPIC_RECOMMEND;
			case 5:
				return CategoryType.INTERVIEW;
			case 6:
				return CategoryType.STOCK_MARKET_LIVE;
			default:
				// Any gid not listed, including negative ones, falls back to UNKNOWN instead of
				// throwing.
				return CategoryType.UNKNOWN;
		}
	}
}
