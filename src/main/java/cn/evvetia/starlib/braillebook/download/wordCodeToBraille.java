/*
 * Holds two static tables of equal length, 63 entries each: arrBraille, a run of consecutive
 * private-use characters, and arrPoint, every non-empty set of the dot numbers 1 to 6.
 */
package cn.evvetia.starlib.braillebook.download;

public class wordCodeToBraille {

    public static String[] arrBraille = {
            "\uE234", "\uE235", "\uE236", "\uE237", "\uE238", "\uE239", "\uE23A", "\uE23B", "\uE23C",
            "\uE23D", "\uE23E", "\uE23F", "\uE240", "\uE241", "\uE242", "\uE243", "\uE244",
            "\uE245", "\uE246", "\uE247", "\uE248", "\uE249", "\uE24A", "\uE24B", "\uE24C",
            "\uE24D", "\uE24E", "\uE24F", "\uE250", "\uE251", "\uE252", "\uE253", "\uE254",
            "\uE255", "\uE256", "\uE257", "\uE258", "\uE259", "\uE25A", "\uE25B", "\uE25C",
            "\uE25D", "\uE25E", "\uE25F", "\uE260", "\uE261", "\uE262", "\uE263", "\uE264",
            "\uE265", "\uE266", "\uE267", "\uE268", "\uE269", "\uE26A", "\uE26B", "\uE26C",
            "\uE26D", "\uE26E", "\uE26F", "\uE270", "\uE271", "\uE272"
    };
    /**
     * Entry i lists the set bits of i + 1 as dot numbers, with the lowest bit as dot 1. For
     * example, index 2 gives binary 011, so "12", and index 62 gives 111111, so "123456".
     */
    public static String[] arrPoint = {"1", "2", "12", "3", "13", "23", "123", "4", "14", "24", "124", "34", "134", "234"
            , "1234", "5", "15", "25", "125", "35", "135", "235", "1235", "45", "145", "245", "1245", "345"
            , "1345", "2345", "12345", "6", "16", "26", "126", "36", "136", "236", "1236", "46", "146", "246"
            , "1246", "346", "1346", "2346", "12346", "56", "156", "256", "1256", "356", "1356", "2356", "12356", "456", "1456", "2456"
            , "12456", "3456", "13456", "23456", "123456"
    };

    public void init_braille_table() {

    }
}
