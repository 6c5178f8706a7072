/*
 * Builds one fixed, insertion-ordered table of emoji strings, each mapped to a single space, and
 * hands that same table to every caller. The private constructor fills the map with 450 put calls,
 * and the eagerly created static instance runs it once, during class initialization. Callers reach
 * the data only through getInstance followed by getMap. There is no setter or reset. After
 * construction the contents change only if a caller mutates the returned map, and any such change
 * is visible to every later caller because the same map object is always returned.
 */
package com.bravinix.luna.utils.smilepicker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Singleton holder for the emoji table. The only constructor is private, so code outside this
 * class can neither create a second table nor extend the class, and every reference to the data
 * goes through the one static instance.
 */
public class EmojiMap {
    /**
     * Created by the static initializer when the class is first initialized. The JVM runs class
     * initialization once and makes its result visible to all threads, so concurrent first calls
     * to getInstance all see the same fully built table without explicit locking. Static
     * initializers run in textual order, so any static field added below this line would still
     * hold its default value while the constructor runs.
     */
    private static EmojiMap instance = new EmojiMap();
    /**
     * Field initializers run before the constructor body, so this map already exists when the puts
     * below execute. LinkedHashMap keeps keys in insertion order, so anything iterating over
     * getMap sees them in exactly the order they are put here. Moving a line moves that key in the
     * iteration order. LinkedHashMap is unsynchronized, so code that writes to it after
     * construction has to coordinate with readers itself.
     */
    private Map<String, String> emoji = new LinkedHashMap<>();
    
    /**
     * Runs once, from the static field initializer. Each put appends a new key to the end of the
     * iteration order. If a key were put twice, the map would keep its first position and only
     * overwrite the value. Every value here is the same single space, so a repeat would leave the
     * visible result unchanged but make size() smaller than the number of puts.
     */
    private EmojiMap(){
        // Some keys are typed as literal characters in the source, so they only come out right
        // when the compiler reads this file with the encoding it was saved in. Otherwise these
        // keys would be compiled as different characters, and lookups with the real characters
        // would miss.
        emoji.put("☺", " ");
        emoji.put("❤", " ");
        emoji.put("\uD83D\uDE04", " ");
        emoji.put("\uD83D\uDE0A", " ");
        emoji.put("\uD83D\uDE03", " ");
        emoji.put("\uD83D\uDE09", " ");
        emoji.put("\uD83D\uDE0D", " ");
        emoji.put("\uD83D\uDE18", " ");
        emoji.put("\uD83D\uDE1A", " ");
        emoji.put("\uD83D\uDE33", " ");
        emoji.put("\uD83D\uDE0C", " ");
        emoji.put("\uD83D\uDE01", " ");
        emoji.put("\uD83D\uDE1C", " ");
        emoji.put("\uD83D\uDE1D", " ");
        emoji.put("\uD83D\uDE12", " ");
        emoji.put("\uD83D\uDE0F", " ");
        emoji.put("\uD83D\uDE13", " ");
        emoji.put("\uD83D\uDE14", " ");
        emoji.put("\uD83D\uDE1E", " ");
        emoji.put("\uD83D\uDE16", " ");
        emoji.put("\uD83D\uDE25", " ");
        emoji.put("\uD83D\uDE30", " ");
        emoji.put("\uD83D\uDE28", " ");
        emoji.put("\uD83D\uDE23", " ");
        emoji.put("\uD83D\uDE22", " ");
        emoji.put("\uD83D\uDE2D", " ");
        emoji.put("\uD83D\uDE02", " ");
        emoji.put("\uD83D\uDE32", " ");
        emoji.put("\uD83D\uDE31", " ");
        emoji.put("\uD83D\uDE20", " ");
        emoji.put("\uD83D\uDE21", " ");
        emoji.put("\uD83D\uDE2A", " ");
        emoji.put("\uD83D\uDE37", " ");
        emoji.put("\uD83D\uDC7F", " ");
        emoji.put("\uD83D\uDC7D", " ");
        emoji.put("\uD83D\uDC9B", " ");
        emoji.put("\uD83D\uDC99", " ");
        emoji.put("\uD83D\uDC9C", " ");
        emoji.put("\uD83D\uDC97", " ");
        emoji.put("\uD83D\uDC9A", " ");
        emoji.put("\uD83D\uDC94", " ");
        emoji.put("\uD83D\uDC93", " ");
        emoji.put("\uD83D\uDC98", " ");
        // Literal characters and escape sequences are mixed freely in this list. Only the
        // resulting chars matter to the map, so switching an entry between the two spellings
        // leaves its key unchanged as long as both yield the same characters.
        emoji.put("✨", " ");
        emoji.put("\uD83C\uDF1F", " ");
        emoji.put("\uD83D\uDCA2", " ");
        emoji.put("❕", " ");
        emoji.put("❔", " ");
        emoji.put("\uD83D\uDCA4", " ");
        emoji.put("\uD83D\uDCA8", " ");
        emoji.put("\uD83D\uDCA6", " ");
        emoji.put("\uD83C\uDFB6", " ");
        emoji.put("\uD83C\uDFB5", " ");
        emoji.put("\uD83D\uDD25", " ");
        emoji.put("\uD83D\uDCA9", " ");
        emoji.put("\uD83D\uDC4D", " ");
        emoji.put("\uD83D\uDC4E", " ");
        emoji.put("\uD83D\uDC4C", " ");
        emoji.put("\uD83D\uDC4A", " ");
        emoji.put("✊", " ");
        emoji.put("✌", " ");
        emoji.put("\uD83D\uDC4B", " ");
        emoji.put("✋", " ");
        emoji.put("\uD83D\uDC50", " ");
        emoji.put("\uD83D\uDC46", " ");
        emoji.put("\uD83D\uDC47", " ");
        emoji.put("\uD83D\uDC49", " ");
        emoji.put("\uD83D\uDC48", " ");
        emoji.put("\uD83D\uDE4C", " ");
        emoji.put("\uD83D\uDE4F", " ");
        emoji.put("\uD83D\uDC4F", " ");
        emoji.put("\uD83D\uDCAA", " ");
        emoji.put("\uD83D\uDEB6", " ");
        emoji.put("\uD83C\uDFC3", " ");
        emoji.put("\uD83D\uDC6B", " ");
        emoji.put("\uD83D\uDC83", " ");
        emoji.put("\uD83D\uDC6F", " ");
        emoji.put("\uD83D\uDE46", " ");
        emoji.put("\uD83D\uDE45", " ");
        emoji.put("\uD83D\uDC81", " ");
        emoji.put("\uD83D\uDE47", " ");
        emoji.put("\uD83D\uDC8F", " ");
        emoji.put("\uD83D\uDC91", " ");
        emoji.put("\uD83D\uDC86", " ");
        emoji.put("\uD83D\uDC87", " ");
        emoji.put("\uD83D\uDC85", " ");
        emoji.put("\uD83D\uDC66", " ");
        emoji.put("\uD83D\uDC67", " ");
        emoji.put("\uD83D\uDC69", " ");
        emoji.put("\uD83D\uDC68", " ");
        emoji.put("\uD83D\uDC76", " ");
        emoji.put("\uD83D\uDC75", " ");
        emoji.put("\uD83D\uDC74", " ");
        emoji.put("\uD83D\uDC77", " ");
        emoji.put("\uD83D\uDC6E", " ");
        emoji.put("\uD83D\uDC7C", " ");
        emoji.put("\uD83D\uDC78", " ");
        emoji.put("\uD83D\uDC82", " ");
        emoji.put("\uD83D\uDC80", " ");
        emoji.put("\uD83D\uDC63", " ");
        emoji.put("\uD83D\uDC8B", " ");
        emoji.put("\uD83D\uDC44", " ");
        emoji.put("\uD83D\uDC42", " ");
        emoji.put("\uD83D\uDC40", " ");
        emoji.put("\uD83D\uDC43", " ");
        emoji.put("\uD83C\uDF8D", " ");
        emoji.put("\uD83D\uDC9D", " ");
        emoji.put("\uD83C\uDF8E", " ");
        emoji.put("\uD83C\uDF92", " ");
        emoji.put("\uD83C\uDF93", " ");
        emoji.put("\uD83C\uDF8F", " ");
        emoji.put("\uD83C\uDF86", " ");
        emoji.put("\uD83C\uDF87", " ");
        emoji.put("\uD83C\uDF90", " ");
        emoji.put("\uD83C\uDF91", " ");
        emoji.put("\uD83C\uDF83", " ");
        emoji.put("\uD83D\uDC7B", " ");
        emoji.put("\uD83C\uDF85", " ");
        emoji.put("\uD83C\uDF84", " ");
        emoji.put("\uD83C\uDF81", " ");
        emoji.put("\uD83D\uDD14", " ");
        emoji.put("\uD83C\uDF89", " ");
        emoji.put("\uD83C\uDF88", " ");
        emoji.put("\uD83D\uDCBF", " ");
        emoji.put("\uD83D\uDCC0", " ");
        emoji.put("\uD83D\uDCF7", " ");
        emoji.put("\uD83C\uDFA5", " ");
        emoji.put("\uD83D\uDCBB", " ");
        emoji.put("\uD83D\uDCFA", " ");
        emoji.put("\uD83D\uDCF1", " ");
        emoji.put("\uD83D\uDCE0", " ");
        // Each call adds exactly one key, whatever form the literal takes. Look-up is by
        // String.equals, so a key matches only input containing exactly these chars, with nothing
        // added or missing.
        emoji.put("☎", " ");
        emoji.put("\uD83D\uDCBD", " ");
        emoji.put("\uD83D\uDCFC", " ");
        emoji.put("\uD83D\uDD0A", " ");
        emoji.put("\uD83D\uDCE2", " ");
        emoji.put("\uD83D\uDCE3", " ");
        emoji.put("\uD83D\uDCFB", " ");
        emoji.put("\uD83D\uDCE1", " ");
        emoji.put("➿", " ");
        emoji.put("\uD83D\uDD0D", " ");
        emoji.put("\uD83D\uDD13", " ");
        emoji.put("\uD83D\uDD12", " ");
        emoji.put("\uD83D\uDD11", " ");
        emoji.put("✂", " ");
        emoji.put("\uD83D\uDD28", " ");
        emoji.put("\uD83D\uDCA1", " ");
        emoji.put("\uD83D\uDCF2", " ");
        emoji.put("\uD83D\uDCE9", " ");
        emoji.put("\uD83D\uDCEB", " ");
        emoji.put("\uD83D\uDCEE", " ");
        emoji.put("\uD83D\uDEC0", " ");
        emoji.put("\uD83D\uDEBD", " ");
        emoji.put("\uD83D\uDCBA", " ");
        emoji.put("\uD83D\uDCB0", " ");
        emoji.put("\uD83D\uDD31", " ");
        emoji.put("\uD83D\uDEAC", " ");
        emoji.put("\uD83D\uDCA3", " ");
        emoji.put("\uD83D\uDD2B", " ");
        emoji.put("\uD83D\uDC8A", " ");
        emoji.put("\uD83D\uDC89", " ");
        emoji.put("\uD83C\uDFC8", " ");
        emoji.put("\uD83C\uDFC0", " ");
        emoji.put("⚽", " ");
        emoji.put("⚾", " ");
        emoji.put("\uD83C\uDFBE", " ");
        emoji.put("⛳", " ");
        emoji.put("\uD83C\uDFB1", " ");
        emoji.put("\uD83C\uDFCA", " ");
        emoji.put("\uD83C\uDFC4", " ");
        emoji.put("\uD83C\uDFBF", " ");
        emoji.put("♠", " ");
        emoji.put("♥", " ");
        emoji.put("♣", " ");
        emoji.put("♦", " ");
        emoji.put("\uD83C\uDFC6", " ");
        emoji.put("\uD83D\uDC7E", " ");
        emoji.put("\uD83C\uDFAF", " ");
        emoji.put("\uD83C\uDC04", " ");
        emoji.put("\uD83C\uDFAC", " ");
        emoji.put("\uD83D\uDCDD", " ");
        emoji.put("\uD83D\uDCD6", " ");
        emoji.put("\uD83C\uDFA8", " ");
        emoji.put("\uD83C\uDFA4", " ");
        emoji.put("\uD83C\uDFA7", " ");
        emoji.put("\uD83C\uDFBA", " ");
        emoji.put("\uD83C\uDFB7", " ");
        emoji.put("\uD83C\uDFB8", " ");
        emoji.put("\u303D", " ");
        emoji.put("\uD83D\uDC5F", " ");
        emoji.put("\uD83D\uDC61", " ");
        emoji.put("\uD83D\uDC60", " ");
        emoji.put("\uD83D\uDC62", " ");
        emoji.put("\uD83D\uDC55", " ");
        emoji.put("\uD83D\uDC54", " ");
        emoji.put("\uD83D\uDC57", " ");
        emoji.put("\uD83D\uDC58", " ");
        emoji.put("\uD83D\uDC59", " ");
        emoji.put("\uD83C\uDF80", " ");
        emoji.put("\uD83C\uDFA9", " ");
        emoji.put("\uD83D\uDC51", " ");
        emoji.put("\uD83D\uDC52", " ");
        emoji.put("\uD83C\uDF02", " ");
        emoji.put("\uD83D\uDCBC", " ");
        emoji.put("\uD83D\uDC5C", " ");
        emoji.put("\uD83D\uDC84", " ");
        emoji.put("\uD83D\uDC8D", " ");
        emoji.put("\uD83D\uDC8E", " ");
        emoji.put("\uD83C\uDF75", " ");
        emoji.put("\uD83C\uDF7A", " ");
        emoji.put("\uD83C\uDF7B", " ");
        emoji.put("\uD83C\uDF78", " ");
        emoji.put("\uD83C\uDF76", " ");
        emoji.put("\uD83C\uDF74", " ");
        emoji.put("\uD83C\uDF54", " ");
        emoji.put("\uD83C\uDF5F", " ");
        emoji.put("\uD83C\uDF5D", " ");
        emoji.put("\uD83C\uDF5B", " ");
        emoji.put("\uD83C\uDF71", " ");
        emoji.put("\uD83C\uDF63", " ");
        emoji.put("\uD83C\uDF59", " ");
        emoji.put("\uD83C\uDF58", " ");
        emoji.put("\uD83C\uDF5A", " ");
        emoji.put("\uD83C\uDF5C", " ");
        emoji.put("\uD83C\uDF72", " ");
        emoji.put("\uD83C\uDF5E", " ");
        emoji.put("\uD83C\uDF73", " ");
        emoji.put("\uD83C\uDF62", " ");
        emoji.put("\uD83C\uDF61", " ");
        emoji.put("\uD83C\uDF66", " ");
        emoji.put("\uD83C\uDF67", " ");
        emoji.put("\uD83C\uDF82", " ");
        emoji.put("\uD83C\uDF70", " ");
        emoji.put("\uD83C\uDF4E", " ");
        emoji.put("\uD83C\uDF4A", " ");
        emoji.put("\uD83C\uDF49", " ");
        emoji.put("\uD83C\uDF53", " ");
        emoji.put("\uD83C\uDF46", " ");
        emoji.put("\uD83C\uDF45", " ");
        emoji.put("☀", " ");
        emoji.put("☔", " ");
        emoji.put("☁", " ");
        emoji.put("⛄", " ");
        emoji.put("\uD83C\uDF19", " ");
        emoji.put("⚡", " ");
        emoji.put("\uD83C\uDF00", " ");
        emoji.put("\uD83C\uDF0A", " ");
        emoji.put("\uD83D\uDC31", " ");
        emoji.put("\uD83D\uDC36", " ");
        emoji.put("\uD83D\uDC2D", " ");
        emoji.put("\uD83D\uDC39", " ");
        emoji.put("\uD83D\uDC30", " ");
        emoji.put("\uD83D\uDC3A", " ");
        emoji.put("\uD83D\uDC38", " ");
        emoji.put("\uD83D\uDC2F", " ");
        emoji.put("\uD83D\uDC28", " ");
        emoji.put("\uD83D\uDC3B", " ");
        emoji.put("\uD83D\uDC37", " ");
        emoji.put("\uD83D\uDC2E", " ");
        emoji.put("\uD83D\uDC17", " ");
        emoji.put("\uD83D\uDC35", " ");
        emoji.put("\uD83D\uDC12", " ");
        emoji.put("\uD83D\uDC34", " ");
        emoji.put("\uD83D\uDC0E", " ");
        emoji.put("\uD83D\uDC2B", " ");
        emoji.put("\uD83D\uDC11", " ");
        emoji.put("\uD83D\uDC18", " ");
        emoji.put("\uD83D\uDC0D", " ");
        emoji.put("\uD83D\uDC26", " ");
        emoji.put("\uD83D\uDC24", " ");
        emoji.put("\uD83D\uDC14", " ");
        emoji.put("\uD83D\uDC27", " ");
        emoji.put("\uD83D\uDC1B", " ");
        emoji.put("\uD83D\uDC19", " ");
        emoji.put("\uD83D\uDC20", " ");
        emoji.put("\uD83D\uDC1F", " ");
        emoji.put("\uD83D\uDC33", " ");
        emoji.put("\uD83D\uDC2C", " ");
        emoji.put("\uD83D\uDC90", " ");
        emoji.put("\uD83C\uDF38", " ");
        emoji.put("\uD83C\uDF37", " ");
        emoji.put("\uD83C\uDF40", " ");
        emoji.put("\uD83C\uDF39", " ");
        emoji.put("\uD83C\uDF3B", " ");
        emoji.put("\uD83C\uDF3A", " ");
        emoji.put("\uD83C\uDF41", " ");
        emoji.put("\uD83C\uDF43", " ");
        emoji.put("\uD83C\uDF42", " ");
        emoji.put("\uD83C\uDF34", " ");
        emoji.put("\uD83C\uDF35", " ");
        emoji.put("\uD83C\uDF3E", " ");
        emoji.put("\uD83D\uDC1A", " ");
        // These keys are two-character strings: a digit or '#' followed by the same second
        // character. A get must pass the whole pair. For example, get("1") returns null, while get
        // with "1" plus that second character returns " ". So a bare digit in text never matches
        // an entry here.
        emoji.put("1⃣", " ");
        emoji.put("2⃣", " ");
        emoji.put("3⃣", " ");
        emoji.put("4⃣", " ");
        emoji.put("5⃣", " ");
        emoji.put("6⃣", " ");
        emoji.put("7⃣", " ");
        emoji.put("8⃣", " ");
        emoji.put("9⃣", " ");
        emoji.put("0⃣", " ");
        emoji.put("#⃣", " ");
        emoji.put("⬆", " ");
        emoji.put("⬇", " ");
        emoji.put("⬅", " ");
        emoji.put("➡", " ");
        emoji.put("↗", " ");
        emoji.put("↖", " ");
        emoji.put("↘", " ");
        emoji.put("↙", " ");
        emoji.put("◀", " ");
        emoji.put("▶", " ");
        emoji.put("⏪", " ");
        emoji.put("⏩", " ");
        emoji.put("\uD83C\uDD97", " ");
        emoji.put("\uD83C\uDD95", " ");
        emoji.put("\uD83D\uDD1D", " ");
        emoji.put("\uD83C\uDD99", " ");
        emoji.put("\uD83C\uDD92", " ");
        emoji.put("\uD83C\uDFA6", " ");
        emoji.put("\uD83C\uDE01", " ");
        emoji.put("\uD83D\uDCF6", " ");
        emoji.put("\uD83C\uDE35", " ");
        emoji.put("\uD83C\uDE33", " ");
        emoji.put("\uD83C\uDE50", " ");
        emoji.put("\uD83C\uDE39", " ");
        emoji.put("\uD83C\uDE2F", " ");
        emoji.put("\uD83C\uDE3A", " ");
        emoji.put("\uD83C\uDE36", " ");
        emoji.put("\uD83C\uDE1A", " ");
        emoji.put("\uD83C\uDE37", " ");
        emoji.put("\uD83C\uDE38", " ");
        emoji.put("\uD83C\uDE02", " ");
        emoji.put("\uD83D\uDEBB", " ");
        emoji.put("\uD83D\uDEB9", " ");
        emoji.put("\uD83D\uDEBA", " ");
        emoji.put("\uD83D\uDEBC", " ");
        emoji.put("\uD83D\uDEAD", " ");
        emoji.put("\uD83C\uDD7F", " ");
        emoji.put("♿", " ");
        emoji.put("\uD83D\uDE87", " ");
        emoji.put("\uD83D\uDEBE", " ");
        // Single literal characters like this one are one-char keys, the same as the escape-free
        // entries above. They sit among multi-char keys, so matching text against the map by
        // scanning for the longest key first avoids reading a two-char key as two separate
        // one-char hits.
        emoji.put("㊙", " ");
        emoji.put("㊗", " ");
        emoji.put("\uD83D\uDD1E", " ");
        emoji.put("\uD83C\uDD94", " ");
        emoji.put("✳", " ");
        emoji.put("✴", " ");
        emoji.put("\uD83D\uDC9F", " ");
        emoji.put("\uD83C\uDD9A", " ");
        emoji.put("\uD83D\uDCF3", " ");
        emoji.put("\uD83D\uDCF4", " ");
        emoji.put("\uD83D\uDCB9", " ");
        emoji.put("\uD83D\uDCB1", " ");
        emoji.put("♈", " ");
        emoji.put("♉", " ");
        emoji.put("♊", " ");
        emoji.put("♋", " ");
        emoji.put("♌", " ");
        emoji.put("♍", " ");
        emoji.put("♎", " ");
        emoji.put("♏", " ");
        emoji.put("♐", " ");
        emoji.put("♑", " ");
        emoji.put("♒", " ");
        emoji.put("♓", " ");
        emoji.put("⛎", " ");
        emoji.put("\uD83D\uDD2F", " ");
        emoji.put("\uD83C\uDD70", " ");
        emoji.put("\uD83C\uDD71", " ");
        emoji.put("\uD83C\uDD8E", " ");
        emoji.put("\uD83C\uDD7E", " ");
        emoji.put("\uD83D\uDD32", " ");
        emoji.put("\uD83D\uDD34", " ");
        emoji.put("\uD83D\uDD33", " ");
        emoji.put("\uD83D\uDD5B", " ");
        emoji.put("\uD83D\uDD50", " ");
        emoji.put("\uD83D\uDD51", " ");
        emoji.put("\uD83D\uDD52", " ");
        emoji.put("\uD83D\uDD53", " ");
        emoji.put("\uD83D\uDD54", " ");
        emoji.put("\uD83D\uDD55", " ");
        emoji.put("\uD83D\uDD56", " ");
        emoji.put("\uD83D\uDD57", " ");
        emoji.put("\uD83D\uDD58", " ");
        emoji.put("\uD83D\uDD59", " ");
        emoji.put("\uD83D\uDD5A", " ");
        // Keys are compared character by character. An input string that spells the same symbol
        // with extra invisible characters after it is a different key, and get returns null for
        // it.
        emoji.put("⭕", " ");
        emoji.put("❌", " ");
        emoji.put("™", " ");
        emoji.put("\uD83C\uDFE0", " ");
        emoji.put("\uD83C\uDFEB", " ");
        emoji.put("\uD83C\uDFE2", " ");
        emoji.put("\uD83C\uDFE3", " ");
        emoji.put("\uD83C\uDFE5", " ");
        emoji.put("\uD83C\uDFE6", " ");
        emoji.put("\uD83C\uDFEA", " ");
        emoji.put("\uD83C\uDFE9", " ");
        emoji.put("\uD83C\uDFE8", " ");
        emoji.put("\uD83D\uDC92", " ");
        emoji.put("⛪", " ");
        emoji.put("\uD83C\uDFEC", " ");
        emoji.put("\uD83C\uDF07", " ");
        emoji.put("\uD83C\uDF06", " ");
        emoji.put("\uD83C\uDFE7", " ");
        emoji.put("\uD83C\uDFEF", " ");
        emoji.put("\uD83C\uDFF0", " ");
        emoji.put("⛺", " ");
        emoji.put("\uD83C\uDFED", " ");
        emoji.put("\uD83D\uDDFC", " ");
        emoji.put("\uD83D\uDDFB", " ");
        emoji.put("\uD83C\uDF04", " ");
        emoji.put("\uD83C\uDF05", " ");
        emoji.put("\uD83C\uDF03", " ");
        emoji.put("\uD83D\uDDFD", " ");
        emoji.put("\uD83C\uDF08", " ");
        emoji.put("\uD83C\uDFA1", " ");
        emoji.put("⛲", " ");
        emoji.put("\uD83C\uDFA2", " ");
        emoji.put("\uD83D\uDEA2", " ");
        emoji.put("\uD83D\uDEA4", " ");
        emoji.put("⛵", " ");
        emoji.put("✈", " ");
        emoji.put("\uD83D\uDE80", " ");
        emoji.put("\uD83D\uDEB2", " ");
        emoji.put("\uD83D\uDE99", " ");
        emoji.put("\uD83D\uDE97", " ");
        emoji.put("\uD83D\uDE95", " ");
        emoji.put("\uD83D\uDE8C", " ");
        emoji.put("\uD83D\uDE93", " ");
        emoji.put("\uD83D\uDE92", " ");
        emoji.put("\uD83D\uDE91", " ");
        emoji.put("\uD83D\uDE9A", " ");
        emoji.put("\uD83D\uDE83", " ");
        emoji.put("\uD83D\uDE89", " ");
        emoji.put("\uD83D\uDE84", " ");
        emoji.put("\uD83D\uDE85", " ");
        emoji.put("\uD83C\uDFAB", " ");
        emoji.put("⛽", " ");
        emoji.put("\uD83D\uDEA5", " ");
        emoji.put("⚠", " ");
        emoji.put("\uD83D\uDEA7", " ");
        emoji.put("\uD83D\uDD30", " ");
        emoji.put("\uD83C\uDFB0", " ");
        emoji.put("\uD83D\uDE8F", " ");
        emoji.put("\uD83D\uDC88", " ");
        emoji.put("♨", " ");
        emoji.put("\uD83C\uDFC1", " ");
        // Final put, so this key comes last in iteration order. Any entry added after this line is
        // appended behind it and shows up at the very end of whatever order readers of getMap rely
        // on.
        emoji.put("\uD83C\uDF8C", " ");
    }
 
    /**
     * Returns the single instance built during class initialization. That initialization finishes
     * before any static method of the class can run, so this never returns null and returns the
     * same object on every call.
     */
    public static EmojiMap getInstance(){
        return instance;
    }
 
    /**
     * Returns the field itself, not a copy and not a read-only view. A put, remove or clear by any
     * caller changes what every other caller sees, iteration order included. For example, removing
     * the first key makes iteration start at the second.
     */
    public Map<String, String> getMap(){
        // Every value in the table is the same single space, so a lookup only tells listed keys
        // from unlisted ones. get(key) returns " " for a listed key and null otherwise, which
        // gives the same answer as containsKey.
        return emoji;
    }
}
