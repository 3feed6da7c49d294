/*
 * Holds a fixed table of 105 bracketed text tokens, each tied to a drawable resource id, built
 * once by the static initializer when the class loads. The map answers token-to-image lookups. The
 * parallel list keeps the tokens in a fixed order, which a HashMap does not keep. getImgByName
 * wraps the map lookup and turns an unknown token into -1, so callers test for a miss without
 * handling null. Both collections are public, static and mutable, so every caller shares the same
 * single copy and sees any change made to it.
 */
package com.calvolia.bus93.feedback;

import com.dorrobex.A6984896363788.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every field is static, so an instance carries no state of its own; serializing one writes none
 * of the token table.
 */
public class BaseEmotionMap implements Serializable {

	/**
	 * Ordered tokens: index i holds the token whose image is expression_(i+1), e.g. index 0 gives
	 * expression_1 and index 104 gives expression_105. Code that shows the tokens in a fixed order
	 * has to read this list, since iterating the map gives no dependable order.
	 */
	public static List<String> emojiList = new ArrayList<String>();

	/**
	 * Token to drawable id. Keys include the square brackets, so a lookup must pass the whole
	 * bracketed token, e.g. "[OK]" and not "OK".
	 */
	public static Map<String, Integer> emojiMap = new HashMap<String, Integer>();

	static {

		// Each group first puts its tokens into the map, then appends the same tokens in the same
		// order to the list; adding a token to only one of the two breaks the index rule on
		// emojiList. Putting an existing token again would replace its map entry but add a second
		// list entry.
		emojiMap.put("[微笑]", R.drawable.expression_1);
		emojiMap.put("[撇嘴]", R.drawable.expression_2);
		emojiMap.put("[色]", R.drawable.expression_3);
		emojiMap.put("[发呆]", R.drawable.expression_4);
		emojiMap.put("[得意]", R.drawable.expression_5);
		emojiMap.put("[流泪]", R.drawable.expression_6);
		emojiMap.put("[害羞]", R.drawable.expression_7);
		emojiMap.put("[闭嘴]", R.drawable.expression_8);
		emojiMap.put("[睡]", R.drawable.expression_9);
		emojiMap.put("[大哭]", R.drawable.expression_10);

		emojiList.add("[微笑]");
		emojiList.add("[撇嘴]");
		emojiList.add("[色]");
		emojiList.add("[发呆]");
		emojiList.add("[得意]");
		emojiList.add("[流泪]");
		emojiList.add("[害羞]");
		emojiList.add("[闭嘴]");
		emojiList.add("[睡]");
		emojiList.add("[大哭]");

		// Second group, expression_11 to expression_20; numbering runs on from the first group
		// without gaps.
		emojiMap.put("[尴尬]", R.drawable.expression_11);
		emojiMap.put("[发怒]", R.drawable.expression_12);
		emojiMap.put("[调皮]", R.drawable.expression_13);
		emojiMap.put("[呲牙]", R.drawable.expression_14);
		emojiMap.put("[惊讶]", R.drawable.expression_15);
		emojiMap.put("[难过]", R.drawable.expression_16);
		emojiMap.put("[酷]", R.drawable.expression_17);
		emojiMap.put("[冷汗]", R.drawable.expression_18);
		emojiMap.put("[抓狂]", R.drawable.expression_19);
		emojiMap.put("[吐]", R.drawable.expression_20);

		emojiList.add("[尴尬]");
		emojiList.add("[发怒]");
		emojiList.add("[调皮]");
		emojiList.add("[呲牙]");
		emojiList.add("[惊讶]");
		emojiList.add("[难过]");
		emojiList.add("[酷]");
		emojiList.add("[冷汗]");
		emojiList.add("[抓狂]");
		emojiList.add("[吐]");

		emojiMap.put("[偷笑]", R.drawable.expression_21);
		emojiMap.put("[愉快]", R.drawable.expression_22);
		emojiMap.put("[白眼]", R.drawable.expression_23);
		emojiMap.put("[傲慢]", R.drawable.expression_24);
		emojiMap.put("[饥饿]", R.drawable.expression_25);
		emojiMap.put("[困]", R.drawable.expression_26);
		emojiMap.put("[恐惧]", R.drawable.expression_27);
		emojiMap.put("[流汗]", R.drawable.expression_28);
		emojiMap.put("[憨笑]", R.drawable.expression_29);
		emojiMap.put("[悠闲]", R.drawable.expression_30);

		emojiList.add("[偷笑]");
		emojiList.add("[愉快]");
		emojiList.add("[白眼]");
		emojiList.add("[傲慢]");
		emojiList.add("[饥饿]");
		emojiList.add("[困]");
		emojiList.add("[恐惧]");
		emojiList.add("[流汗]");
		emojiList.add("[憨笑]");
		emojiList.add("[悠闲]");

		// From this group on, each group holds five tokens, still numbered without gaps.
		emojiMap.put("[奋斗]", R.drawable.expression_31);
		emojiMap.put("[咒骂]", R.drawable.expression_32);
		emojiMap.put("[疑问]", R.drawable.expression_33);
		emojiMap.put("[嘘]", R.drawable.expression_34);
		emojiMap.put("[晕]", R.drawable.expression_35);

		emojiList.add("[奋斗]");
		emojiList.add("[咒骂]");
		emojiList.add("[疑问]");
		emojiList.add("[嘘]");
		emojiList.add("[晕]");

		emojiMap.put("[疯了]", R.drawable.expression_36);
		emojiMap.put("[衰]", R.drawable.expression_37);
		emojiMap.put("[骷髅]", R.drawable.expression_38);
		emojiMap.put("[敲打]", R.drawable.expression_39);
		emojiMap.put("[再见]", R.drawable.expression_40);

		emojiList.add("[疯了]");
		emojiList.add("[衰]");
		emojiList.add("[骷髅]");
		emojiList.add("[敲打]");
		emojiList.add("[再见]");

		emojiMap.put("[擦汗]", R.drawable.expression_41);
		emojiMap.put("[抠鼻]", R.drawable.expression_42);
		emojiMap.put("[鼓掌]", R.drawable.expression_43);
		emojiMap.put("[糗大了]", R.drawable.expression_44);
		emojiMap.put("[坏笑]", R.drawable.expression_45);

		emojiList.add("[擦汗]");
		emojiList.add("[抠鼻]");
		emojiList.add("[鼓掌]");
		emojiList.add("[糗大了]");
		emojiList.add("[坏笑]");

		emojiMap.put("[左哼哼]", R.drawable.expression_46);
		emojiMap.put("[右哼哼]", R.drawable.expression_47);
		emojiMap.put("[哈欠]", R.drawable.expression_48);
		emojiMap.put("[鄙视]", R.drawable.expression_49);
		emojiMap.put("[委屈]", R.drawable.expression_50);

		emojiList.add("[左哼哼]");
		emojiList.add("[右哼哼]");
		emojiList.add("[哈欠]");
		emojiList.add("[鄙视]");
		emojiList.add("[委屈]");

		emojiMap.put("[快哭了]", R.drawable.expression_51);
		emojiMap.put("[阴险]", R.drawable.expression_52);
		emojiMap.put("[亲亲]", R.drawable.expression_53);
		emojiMap.put("[吓]", R.drawable.expression_54);
		emojiMap.put("[可怜]", R.drawable.expression_55);

		emojiList.add("[快哭了]");
		emojiList.add("[阴险]");
		emojiList.add("[亲亲]");
		emojiList.add("[吓]");
		emojiList.add("[可怜]");

		emojiMap.put("[菜刀]", R.drawable.expression_56);
		emojiMap.put("[西瓜]", R.drawable.expression_57);
		emojiMap.put("[啤酒]", R.drawable.expression_58);
		emojiMap.put("[篮球]", R.drawable.expression_59);
		emojiMap.put("[乒乓]", R.drawable.expression_60);

		emojiList.add("[菜刀]");
		emojiList.add("[西瓜]");
		emojiList.add("[啤酒]");
		emojiList.add("[篮球]");
		emojiList.add("[乒乓]");

		emojiMap.put("[咖啡]", R.drawable.expression_61);
		emojiMap.put("[饭]", R.drawable.expression_62);
		emojiMap.put("[猪头]", R.drawable.expression_63);
		emojiMap.put("[玫瑰]", R.drawable.expression_64);
		emojiMap.put("[凋谢]", R.drawable.expression_65);

		emojiList.add("[咖啡]");
		emojiList.add("[饭]");
		emojiList.add("[猪头]");
		emojiList.add("[玫瑰]");
		emojiList.add("[凋谢]");

		emojiMap.put("[嘴唇]", R.drawable.expression_66);
		emojiMap.put("[爱心]", R.drawable.expression_67);
		emojiMap.put("[心碎]", R.drawable.expression_68);
		emojiMap.put("[蛋糕]", R.drawable.expression_69);
		emojiMap.put("[闪电]", R.drawable.expression_70);

		emojiList.add("[嘴唇]");
		emojiList.add("[爱心]");
		emojiList.add("[心碎]");
		emojiList.add("[蛋糕]");
		emojiList.add("[闪电]");

		emojiMap.put("[炸弹]", R.drawable.expression_71);
		emojiMap.put("[刀]", R.drawable.expression_72);
		emojiMap.put("[足球]", R.drawable.expression_73);
		emojiMap.put("[瓢虫]", R.drawable.expression_74);
		emojiMap.put("[便便]", R.drawable.expression_75);

		emojiList.add("[炸弹]");
		emojiList.add("[刀]");
		emojiList.add("[足球]");
		emojiList.add("[瓢虫]");
		emojiList.add("[便便]");

		emojiMap.put("[月亮]", R.drawable.expression_76);
		emojiMap.put("[太阳]", R.drawable.expression_77);
		emojiMap.put("[礼物]", R.drawable.expression_78);
		emojiMap.put("[拥抱]", R.drawable.expression_79);
		emojiMap.put("[强]", R.drawable.expression_80);

		emojiList.add("[月亮]");
		emojiList.add("[太阳]");
		emojiList.add("[礼物]");
		emojiList.add("[拥抱]");
		emojiList.add("[强]");

		emojiMap.put("[弱]", R.drawable.expression_81);
		emojiMap.put("[握手]", R.drawable.expression_82);
		emojiMap.put("[胜利]", R.drawable.expression_83);
		emojiMap.put("[抱拳]", R.drawable.expression_84);
		emojiMap.put("[勾引]", R.drawable.expression_85);

		emojiList.add("[弱]");
		emojiList.add("[握手]");
		emojiList.add("[胜利]");
		emojiList.add("[抱拳]");
		emojiList.add("[勾引]");

		emojiMap.put("[拳头]", R.drawable.expression_86);
		emojiMap.put("[差劲]", R.drawable.expression_87);
		emojiMap.put("[爱你]", R.drawable.expression_88);
		// The only ASCII tokens; keys are case-sensitive, so "[ok]" finds nothing.
		emojiMap.put("[NO]", R.drawable.expression_89);
		emojiMap.put("[OK]", R.drawable.expression_90);

		emojiList.add("[拳头]");
		emojiList.add("[差劲]");
		emojiList.add("[爱你]");
		emojiList.add("[NO]");
		emojiList.add("[OK]");

		emojiMap.put("[爱情]", R.drawable.expression_91);
		emojiMap.put("[飞吻]", R.drawable.expression_92);
		emojiMap.put("[跳跳]", R.drawable.expression_93);
		emojiMap.put("[发抖]", R.drawable.expression_94);
		emojiMap.put("[怄火]", R.drawable.expression_95);

		emojiList.add("[爱情]");
		emojiList.add("[飞吻]");
		emojiList.add("[跳跳]");
		emojiList.add("[发抖]");
		emojiList.add("[怄火]");

		emojiMap.put("[转圈]", R.drawable.expression_96);
		emojiMap.put("[磕头]", R.drawable.expression_97);
		emojiMap.put("[回头]", R.drawable.expression_98);
		emojiMap.put("[跳绳]", R.drawable.expression_99);
		emojiMap.put("[投降]", R.drawable.expression_100);

		emojiList.add("[转圈]");
		emojiList.add("[磕头]");
		emojiList.add("[回头]");
		emojiList.add("[跳绳]");
		emojiList.add("[投降]");

		// Final group, ending at expression_105, which is also the last list index plus one.
		emojiMap.put("[激动]", R.drawable.expression_101);
		emojiMap.put("[街舞]", R.drawable.expression_102);
		emojiMap.put("[献吻]", R.drawable.expression_103);
		emojiMap.put("[左太极]", R.drawable.expression_104);
		emojiMap.put("[右太极]", R.drawable.expression_105);

		emojiList.add("[激动]");
		emojiList.add("[街舞]");
		emojiList.add("[献吻]");
		emojiList.add("[左太极]");
		emojiList.add("[右太极]");

	}

	/**
	 * Returns the drawable id for a bracketed token, or -1 when the token is absent. A null name
	 * also gives -1, since HashMap allows a null key and none is stored. E.g. "[OK]" gives the id
	 * of expression_90, while "OK" without brackets gives -1.
	 */
	public static int getImgByName(String imgname) {
		Integer integer = emojiMap.get(imgname);
		// Unboxing a null Integer would throw, so the null check comes before the return.
		return integer == null ? -1 : integer;
	}
}
