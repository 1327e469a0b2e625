/*
 * Holds fixed integer data for lookups: the arrays table1 to table142 and a set of int constants
 * named tableNIndexM, each of which equals the number after Index in its name. A constant picks
 * one slot of the array with the same table number, so table20[table20Index6] yields 2130968657.
 * No method here reads or writes any field. All use goes through the static members from other
 * code. Each non-empty array lists its values in strictly ascending order with no repeats, and
 * table4 and table14 are empty.
 */
package app.resources;

/**
 * The class is abstract and has only static members, so it is never instantiated; callers write
 * ResourceIds.table20 or ResourceIds.table20Index6 directly. Members are interleaved rather than
 * grouped by table. Declaration order does not change any value, because each constant is a
 * literal and each array is built only from literals.
 */
public abstract class ResourceIds
{

    /**
     * Each int constant set from a literal, like this one, is a compile-time constant. javac
     * copies its value into every class that uses it, and reading it does not trigger
     * initialization of ResourceIds. After a value here is edited, classes already compiled
     * against it keep the old number until they are recompiled.
     */
    public static final int table20Index6 = 6;

    /**
     * Positions count from zero, so table29Index4 picks the fifth value of table29. The values
     * before it are 16842804, 16842901, 16842904 and 16842923, and position 4 holds 16843039.
     */
    public static final int table29Index4 = 4;

    /**
     * table77 holds ten values, and this constant reaches 2130969139. Positions 0 to 3 hold
     * 16843191 to 16843194, so the larger numbers start at table77Index4.
     */
    public static final int table77Index7 = 7;

    public static final int table132Index5 = 5;

    /**
     * table132 has 72 elements, so its valid positions run from 0 to 71 and table132Index71 names
     * the last one. Traced through the array, table132Index5 selects 16843095 and table132Index57
     * selects 2130969411.
     */
    public static final int table132Index57 = 57;

    public static final int table20Index7 = 7;

    public static final int table29Index5 = 5;

    public static final int table77Index8 = 8;

    public static final int table132Index6 = 6;

    public static final int table132Index58 = 58;

    public static final int table20Index8 = 8;

    public static final int table29Index6 = 6;

    public static final int table77Index9 = 9;

    public static final int table132Index7 = 7;

    public static final int table132Index59 = 59;

    public static final int table20Index9 = 9;

    public static final int table29Index7 = 7;

    /**
     * table73 has six values, and table73Index0 to table73Index5 name every position.
     * table73Index0 reaches 16843296 and table73Index5 reaches 2130969477.
     */
    public static final int table73Index0 = 0;

    /**
     * table129Index0 to table129Index26 cover all 27 positions of table129. Position 0 holds
     * 2130969534 and position 26 holds 2130969562.
     */
    public static final int table129Index0 = 0;

    public static final int table132Index8 = 8;

    /**
     * No constant names table132 positions 60 and 61, which hold 2130969450 and 2130969458. The
     * named run therefore jumps from table132Index59 straight to this constant, which reaches
     * 2130969494.
     */
    public static final int table132Index62 = 62;

    public static final int table20Index10 = 10;

    public static final int table29Index8 = 8;

    public static final int table73Index1 = 1;

    public static final int table129Index1 = 1;

    public static final int table132Index9 = 9;

    public static final int table132Index63 = 63;

    public static final int table20Index11 = 11;

    public static final int table29Index9 = 9;

    public static final int table73Index2 = 2;

    public static final int table79Index0 = 0;

    public static final int table129Index2 = 2;

    public static final int table132Index10 = 10;

    public static final int table132Index64 = 64;

    public static final int table20Index12 = 12;

    public static final int table29Index10 = 10;

    public static final int table73Index3 = 3;

    public static final int table79Index1 = 1;

    /**
     * table107 has the single element 2130969279, so table107Index0 is its only valid position.
     * The same value sits at table33[table33Index1].
     */
    public static final int table107Index0 = 0;

    public static final int table129Index3 = 3;

    public static final int table132Index11 = 11;

    public static final int table132Index65 = 65;

    public static final int table20Index13 = 13;

    public static final int table29Index11 = 11;

    public static final int table73Index4 = 4;

    public static final int table79Index2 = 2;

    public static final int table129Index4 = 4;

    public static final int table132Index12 = 12;

    public static final int table132Index66 = 66;

    public static final int table20Index14 = 14;

    public static final int table29Index12 = 12;

    public static final int table73Index5 = 5;

    public static final int table79Index3 = 3;

    public static final int table129Index5 = 5;

    public static final int table132Index13 = 13;

    public static final int table132Index67 = 67;

    public static final int table20Index15 = 15;

    public static final int table29Index13 = 13;

    /**
     * table48 holds 2130968670 and 2130968671, while table50 holds only 2130968670. So
     * table48Index0 and table50Index0 both lead to that same number.
     */
    public static final int table48Index0 = 0;

    public static final int table79Index4 = 4;

    public static final int table129Index6 = 6;

    public static final int table132Index14 = 14;

    public static final int table132Index68 = 68;

    public static final int table20Index16 = 16;

    public static final int table29Index14 = 14;

    public static final int table48Index1 = 1;

    public static final int table74Index0 = 0;

    /**
     * table79 has eleven values. Constants name positions 0 to 4 and 6 to 10, and position 5,
     * which holds 2130968717, has none. table79Index6 therefore reaches 2130968727, the element
     * right after that unnamed slot, and table79Index10 reaches 2130969694.
     */
    public static final int table79Index6 = 6;

    public static final int table129Index7 = 7;

    public static final int table132Index15 = 15;

    public static final int table132Index69 = 69;

    public static final int table20Index17 = 17;

    public static final int table29Index15 = 15;

    public static final int table74Index1 = 1;

    public static final int table79Index7 = 7;

    public static final int table129Index8 = 8;

    public static final int table132Index16 = 16;

    public static final int table132Index70 = 70;

    public static final int table20Index18 = 18;

    public static final int table29Index16 = 16;

    public static final int table49Index0 = 0;

    public static final int table74Index2 = 2;

    public static final int table79Index8 = 8;

    /**
     * table112 holds only 2130968677. table24 runs 2130968676 then 2130968678, so this value is
     * absent from table24.
     */
    public static final int table112Index0 = 0;

    public static final int table129Index9 = 9;

    public static final int table132Index17 = 17;

    public static final int table132Index71 = 71;

    public static final int table20Index19 = 19;

    public static final int table29Index17 = 17;

    public static final int table49Index1 = 1;

    public static final int table74Index3 = 3;

    public static final int table79Index9 = 9;

    public static final int table129Index10 = 10;

    public static final int table132Index18 = 18;

    public static final int table20Index20 = 20;

    public static final int table29Index18 = 18;

    public static final int table49Index2 = 2;

    public static final int table74Index4 = 4;

    public static final int table79Index10 = 10;

    public static final int table129Index11 = 11;

    public static final int table132Index19 = 19;

    /**
     * table133Index0 to table133Index2 cover all three values of table133, from 16842804 at
     * position 0 to 2130968971 at position 2.
     */
    public static final int table133Index0 = 0;

    public static final int table20Index21 = 21;

    public static final int table29Index19 = 19;

    public static final int table49Index3 = 3;

    public static final int table74Index5 = 5;

    public static final int table129Index12 = 12;

    public static final int table132Index20 = 20;

    public static final int table133Index1 = 1;

    public static final int table29Index20 = 20;

    public static final int table49Index4 = 4;

    public static final int table74Index6 = 6;

    /**
     * table115 has ten ascending values, and its numbers jump after position 4, from 2130968884 to
     * 2130968886. Every position from 0 to 9 still has a constant, so the jump in values does not
     * shift any index.
     */
    public static final int table115Index0 = 0;

    public static final int table129Index13 = 13;

    public static final int table132Index21 = 21;

    public static final int table133Index2 = 2;

    public static final int table29Index21 = 21;

    public static final int table49Index5 = 5;

    public static final int table74Index7 = 7;

    public static final int table115Index1 = 1;

    public static final int table129Index14 = 14;

    public static final int table132Index22 = 22;

    public static final int table29Index22 = 22;

    public static final int table49Index6 = 6;

    public static final int table74Index8 = 8;

    /**
     * table82 holds 2130968717 and 2130969694. Both also occur in table79, at positions 5 and 10.
     */
    public static final int table82Index0 = 0;

    public static final int table115Index2 = 2;

    public static final int table129Index15 = 15;

    public static final int table132Index23 = 23;

    public static final int table29Index23 = 23;

    public static final int table49Index7 = 7;

    public static final int table74Index9 = 9;

    public static final int table82Index1 = 1;

    public static final int table115Index3 = 3;

    public static final int table129Index16 = 16;

    public static final int table132Index24 = 24;

    /**
     * table24 opens with 16843039 at table24Index0 and 16843040 at table24Index1. Values from
     * 2130968649 upward start at table24Index3.
     */
    public static final int table24Index0 = 0;

    public static final int table29Index24 = 24;

    public static final int table49Index8 = 8;

    public static final int table74Index10 = 10;

    public static final int table115Index4 = 4;

    public static final int table129Index17 = 17;

    public static final int table132Index25 = 25;

    public static final int table24Index1 = 1;

    public static final int table29Index25 = 25;

    public static final int table49Index9 = 9;

    public static final int table74Index11 = 11;

    /**
     * table83 consists of exactly 2130969450 and 2130969458. That pair sits in adjacent slots with
     * no constant in table49, table74 and table132.
     */
    public static final int table83Index0 = 0;

    public static final int table115Index5 = 5;

    public static final int table129Index18 = 18;

    public static final int table132Index26 = 26;

    public static final int table24Index2 = 2;

    public static final int table29Index26 = 26;

    public static final int table49Index10 = 10;

    public static final int table74Index12 = 12;

    public static final int table83Index1 = 1;

    public static final int table115Index6 = 6;

    public static final int table129Index19 = 19;

    public static final int table132Index27 = 27;

    public static final int table24Index3 = 3;

    public static final int table29Index27 = 27;

    public static final int table49Index11 = 11;

    public static final int table74Index13 = 13;

    public static final int table115Index7 = 7;

    public static final int table129Index20 = 20;

    public static final int table132Index28 = 28;

    public static final int table24Index4 = 4;

    public static final int table29Index28 = 28;

    public static final int table49Index12 = 12;

    public static final int table74Index14 = 14;

    public static final int table115Index8 = 8;

    public static final int table129Index21 = 21;

    public static final int table132Index29 = 29;

    public static final int table24Index5 = 5;

    public static final int table29Index29 = 29;

    /**
     * table49 has 17 values. Positions 13 and 14, which hold 2130969450 and 2130969458, have no
     * constant. The named run resumes at table49Index15, which reaches 2130969467, and ends at
     * table49Index16, which reaches 2130969692.
     */
    public static final int table49Index15 = 15;

    public static final int table74Index15 = 15;

    /**
     * table85 and table86 each hold three values and differ only at position 0, with 16843958
     * versus 16842804. In both, positions 1 and 2 hold 16844159 and 2130969225.
     */
    public static final int table85Index0 = 0;

    public static final int table115Index9 = 9;

    public static final int table129Index22 = 22;

    public static final int table132Index30 = 30;

    public static final int table24Index6 = 6;

    public static final int table29Index30 = 30;

    public static final int table49Index16 = 16;

    public static final int table74Index16 = 16;

    public static final int table85Index1 = 1;

    public static final int table129Index23 = 23;

    public static final int table132Index31 = 31;

    public static final int table24Index7 = 7;

    public static final int table29Index31 = 31;

    /**
     * table74 has 22 values. Its constants name positions 0 to 16 and 19 to 21, and they skip
     * positions 17 and 18, which hold 2130969450 and 2130969458. table74Index19 thus reaches
     * 2130969513 and table74Index21 reaches 2130969658.
     */
    public static final int table74Index19 = 19;

    public static final int table85Index2 = 2;

    public static final int table129Index24 = 24;

    public static final int table132Index32 = 32;

    public static final int table24Index8 = 8;

    public static final int table29Index32 = 32;

    public static final int table50Index0 = 0;

    public static final int table74Index20 = 20;

    /**
     * table117 has eight values, but only positions 2 to 6 have constants. Positions 0, 1 and 7
     * hold 16843039, 16843040 and 2130969458 and have none. table117Index2 reaches 16843840 and
     * table117Index6 reaches 2130969450.
     */
    public static final int table117Index2 = 2;

    public static final int table129Index25 = 25;

    public static final int table132Index33 = 33;

    public static final int table24Index9 = 9;

    public static final int table29Index33 = 33;

    public static final int table74Index21 = 21;

    public static final int table86Index0 = 0;

    public static final int table117Index3 = 3;

    public static final int table129Index26 = 26;

    public static final int table132Index34 = 34;

    public static final int table24Index10 = 10;

    public static final int table29Index34 = 34;

    public static final int table86Index1 = 1;

    public static final int table117Index4 = 4;

    public static final int table132Index35 = 35;

    public static final int table24Index11 = 11;

    public static final int table29Index35 = 35;

    /**
     * table75Index0 to table75Index3 span all four values of table75, starting with 16842766 at
     * position 0 and ending with 2130969480 at position 3.
     */
    public static final int table75Index0 = 0;

    public static final int table86Index2 = 2;

    public static final int table117Index5 = 5;

    public static final int table130Index0 = 0;

    public static final int table132Index36 = 36;

    public static final int table24Index12 = 12;

    public static final int table29Index36 = 36;

    public static final int table75Index1 = 1;

    public static final int table117Index6 = 6;

    public static final int table130Index1 = 1;

    public static final int table132Index37 = 37;

    public static final int table24Index13 = 13;

    public static final int table29Index37 = 37;

    /**
     * table54 has three values, 16843017, 16843264 and 2130969065, and table54Index0 to
     * table54Index2 name one each.
     */
    public static final int table54Index0 = 0;

    public static final int table75Index2 = 2;

    public static final int table130Index2 = 2;

    public static final int table132Index38 = 38;

    public static final int table24Index14 = 14;

    /**
     * table29 has 42 values. Constants name positions 0 to 37 and 39 to 41. Position 38, which
     * holds 2130969458, has none, so this constant reaches 2130969467 and table29Index41 reaches
     * the last value, 2130969617.
     */
    public static final int table29Index39 = 39;

    public static final int table54Index1 = 1;

    public static final int table75Index3 = 3;

    /**
     * table88Index0 to table88Index4 map to the five values of table88, from 2130969244 at
     * position 0 to 2130969644 at position 4.
     */
    public static final int table88Index0 = 0;

    public static final int table130Index3 = 3;

    public static final int table132Index39 = 39;

    public static final int table24Index15 = 15;

    public static final int table29Index40 = 40;

    public static final int table54Index2 = 2;

    public static final int table88Index1 = 1;

    public static final int table130Index4 = 4;

    public static final int table132Index40 = 40;

    public static final int table24Index16 = 16;

    public static final int table29Index41 = 41;

    /**
     * table76 has ten values, and its named positions are 1 to 4 and 6 to 9. Position 0 holds
     * 16843277 and position 5 holds 2130969367, and neither has a constant. table76Index6 reaches
     * 2130969422 and table76Index9 reaches 2130969719.
     */
    public static final int table76Index1 = 1;

    public static final int table88Index2 = 2;

    /**
     * Each of table120's ten positions has a constant, including positions 8 and 9, which hold
     * 2130969450 and 2130969458.
     */
    public static final int table120Index0 = 0;

    public static final int table130Index5 = 5;

    public static final int table132Index41 = 41;

    public static final int table24Index17 = 17;

    public static final int table76Index2 = 2;

    public static final int table88Index3 = 3;

    public static final int table120Index1 = 1;

    public static final int table130Index6 = 6;

    public static final int table132Index42 = 42;

    public static final int table24Index18 = 18;

    public static final int table76Index3 = 3;

    public static final int table88Index4 = 4;

    public static final int table120Index2 = 2;

    public static final int table130Index7 = 7;

    public static final int table132Index43 = 43;

    public static final int table24Index19 = 19;

    public static final int table76Index4 = 4;

    public static final int table120Index3 = 3;

    public static final int table130Index8 = 8;

    public static final int table132Index44 = 44;

    public static final int table24Index20 = 20;

    /**
     * table32 holds 2130968768 and 2130968771. table33 holds 2130968769, 2130969279 and
     * 2130969449, so the first value of table33 falls between the two of table32, and the arrays
     * share no number.
     */
    public static final int table32Index0 = 0;

    public static final int table76Index6 = 6;

    public static final int table120Index4 = 4;

    public static final int table130Index9 = 9;

    public static final int table132Index45 = 45;

    public static final int table24Index21 = 21;

    public static final int table32Index1 = 1;

    public static final int table76Index7 = 7;

    public static final int table120Index5 = 5;

    public static final int table130Index10 = 10;

    public static final int table132Index46 = 46;

    /**
     * table24 has 24 values. Constants name positions 0 to 21 and 23, and position 22, which holds
     * 2130969458, has none. This constant therefore reaches 2130969462, and table24Index21 reaches
     * 2130969450.
     */
    public static final int table24Index23 = 23;

    public static final int table76Index8 = 8;

    public static final int table120Index6 = 6;

    /**
     * table130 has 16 values, and constants exist only for positions 0 to 10, 12 and 14.
     * table130Index12 reaches 2130969052 and table130Index14 reaches 2130969567. Positions 11, 13
     * and 15 stay unnamed.
     */
    public static final int table130Index12 = 12;

    public static final int table132Index47 = 47;

    public static final int table33Index0 = 0;

    public static final int table76Index9 = 9;

    public static final int table120Index7 = 7;

    public static final int table130Index14 = 14;

    public static final int table132Index48 = 48;

    public static final int table33Index1 = 1;

    public static final int table120Index8 = 8;

    public static final int table132Index49 = 49;

    public static final int table33Index2 = 2;

    public static final int table77Index0 = 0;

    public static final int table120Index9 = 9;

    /**
     * table131 has the single value 2130969611, so table131Index0 is its only in-range position.
     * Any larger index throws ArrayIndexOutOfBoundsException.
     */
    public static final int table131Index0 = 0;

    public static final int table132Index50 = 50;

    /**
     * table20Index0 to table20Index21 name all 22 positions of table20. Position 0 holds
     * 2130968641 and position 21 holds 2130969697.
     */
    public static final int table20Index0 = 0;

    public static final int table77Index1 = 1;

    public static final int table132Index51 = 51;

    public static final int table20Index1 = 1;

    public static final int table77Index2 = 2;

    public static final int table132Index0 = 0;

    public static final int table132Index52 = 52;

    public static final int table20Index2 = 2;

    /**
     * table29Index0 reaches 16842804. Positions 0 to 6 hold values from 16842804 to 16843237, and
     * the larger numbers begin at table29Index7 with 2130968735.
     */
    public static final int table29Index0 = 0;

    public static final int table77Index3 = 3;

    public static final int table132Index1 = 1;

    public static final int table132Index53 = 53;

    public static final int table20Index3 = 3;

    public static final int table29Index1 = 1;

    public static final int table77Index4 = 4;

    public static final int table132Index2 = 2;

    public static final int table132Index54 = 54;

    public static final int table20Index4 = 4;

    public static final int table29Index2 = 2;

    public static final int table77Index5 = 5;

    public static final int table132Index3 = 3;

    public static final int table132Index55 = 55;

    public static final int table20Index5 = 5;

    public static final int table29Index3 = 3;

    public static final int table77Index6 = 6;

    public static final int table132Index4 = 4;

    public static final int table132Index56 = 56;

    /**
     * final fixes only each field's reference, so array elements stay assignable, and every reader
     * shares one array object and sees any write made through it. Unlike the int constants, the
     * arrays are not copied into callers; they are created when ResourceIds is initialized. Each
     * Index constant must stay below its table's length. Because values ascend, inserting one
     * shifts every later position and every constant that names it.
     */
    public static final int table1[] = {
        2130968640, 2130968647, 2130968648, 2130968862, 2130968863, 2130968864, 2130968865, 2130968866,
        2130968867, 2130968906, 2130968924, 2130968925, 2130968956, 2130969073, 2130969081, 2130969087,
        2130969088, 2130969092, 2130969105, 2130969127, 2130969243, 2130969362, 2130969409, 2130969416,
        2130969417, 2130969521, 2130969525, 2130969643, 2130969657
    };
    /**
     * A one-element array whose table2[0] is 16842931. That is the same number that opens table43,
     * table68 and table101.
     */
    public static final int table2[] = {
        16842931
    };
    public static final int table3[] = {
        16843071
    };
    /**
     * table4 has length 0, so any index throws ArrayIndexOutOfBoundsException and a loop over it
     * runs zero times. No Index constant refers to it.
     */
    public static final int table4[] = {
    };
    /**
     * The ascending order lets java.util.Arrays.binarySearch work on these arrays. Searching
     * table5 for 2130969073 returns 3. A value that is absent returns a negative insertion point;
     * for example, 2130968780 would go after 2130968779 at position 2, giving -4.
     */
    public static final int table5[] = {
        2130968640, 2130968647, 2130968779, 2130969073, 2130969525, 2130969657
    };
    public static final int table6[] = {
        2130968983, 2130969111
    };
    public static final int table7[] = {
        16842994, 2130968710, 2130968713, 2130969232, 2130969233, 2130969358, 2130969470, 2130969478
    };
    /**
     * table8 and table123 hold the same six values in the same order but are separate objects.
     * table8 == table123 is false, while Arrays.equals(table8, table123) is true.
     */
    public static final int table8[] = {
        16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    public static final int table9[] = {
        16842960, 16843161
    };
    public static final int table10[] = {
        16843161, 16843849, 16843850, 16843851
    };
    public static final int table11[] = {
        16842964, 16843919, 16844096, 2130968956, 2130968984, 2130969221, 2130969222, 2130969223, 
        2130969511
    };
    public static final int table12[] = {
        2130969502, 2130969503, 2130969507, 2130969508
    };
    public static final int table13[] = {
        2130969218, 2130969219, 2130969220
    };
    /**
     * Like table4, table14 is zero-length and has no paired Index constants.
     */
    public static final int table14[] = {
    };
    public static final int table15[] = {
        16843033, 2130969491, 2130969640, 2130969641
    };
    public static final int table16[] = {
        16843074, 2130969634, 2130969635, 2130969636
    };
    public static final int table17[] = {
        16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };
    public static final int table18[] = {
        16842804, 2130968634, 2130968635, 2130968636, 2130968637, 2130968638, 2130968937, 2130968938, 
        2130968939, 2130968940, 2130968942, 2130968943, 2130968944, 2130968945, 2130968960, 2130969016, 
        2130969052, 2130969061, 2130969153, 2130969225, 2130969567, 2130969616
    };
    public static final int table19[] = {
        16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 
        2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590, 
        2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 
        2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 
        2130968607, 2130968608, 2130968612, 2130968614, 2130968615, 2130968616, 2130968617, 2130968632, 
        2130968683, 2130968702, 2130968703, 2130968704, 2130968705, 2130968706, 2130968715, 2130968716, 
        2130968732, 2130968743, 2130968792, 2130968793, 2130968794, 2130968796, 2130968797, 2130968798, 
        2130968799, 2130968824, 2130968826, 2130968848, 2130968877, 2130968921, 2130968922, 2130968923, 
        2130968927, 2130968932, 2130968949, 2130968950, 2130968953, 2130968954, 2130968955, 2130969087, 
        2130969103, 2130969228, 2130969229, 2130969230, 2130969231, 2130969234, 2130969235, 2130969236, 
        2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969387, 2130969388, 
        2130969389, 2130969408, 2130969410, 2130969421, 2130969423, 2130969424, 2130969425, 2130969444, 
        2130969445, 2130969446, 2130969447, 2130969488, 2130969489, 2130969532, 2130969590, 2130969592, 
        2130969593, 2130969594, 2130969596, 2130969597, 2130969598, 2130969599, 2130969605, 2130969606, 
        2130969660, 2130969661, 2130969663, 2130969664, 2130969698, 2130969707, 2130969708, 2130969709, 
        2130969710, 2130969711, 2130969712, 2130969713, 2130969714, 2130969715, 2130969716
    };
    /**
     * table20 is paired with table20Index0 to table20Index21, so its 22 elements must keep this
     * order. Moving 2130968657 away from position 6 would change what table20Index6 selects.
     */
    public static final int table20[] = {
        2130968641, 2130968651, 2130968652, 2130968653, 2130968654, 2130968655, 2130968657, 2130968658, 
        2130968659, 2130968660, 2130968661, 2130968662, 2130968663, 2130968664, 2130968665, 2130969089, 
        2130969090, 2130969299, 2130969368, 2130969370, 2130969696, 2130969697
    };
    public static final int table21[] = {
        16843065, 2130969078, 2130969106, 2130969310, 2130969463, 2130969465, 2130969672, 2130969675, 
        2130969680
    };
    public static final int table22[] = {
        2130968613, 2130968649, 2130968956, 2130969002, 2130969003, 2130969004, 2130969005, 2130969006, 
        2130969007, 2130969008, 2130969082, 2130969307, 2130969361, 2130969380, 2130969382, 2130969383, 
        2130969431
    };
    public static final int table23[] = {
        16843072, 2130968854, 2130969121
    };
    public static final int table24[] = {
        16843039, 16843040, 16843840, 2130968649, 2130968672, 2130968673, 2130968674, 2130968675, 
        2130968676, 2130968678, 2130968679, 2130968680, 2130968681, 2130969068, 2130969248, 2130969249, 
        2130969250, 2130969380, 2130969382, 2130969383, 2130969386, 2130969450, 2130969458, 2130969462
    };
    public static final int table25[] = {
        2130968618
    };
    public static final int table26[] = {
        2130969420, 2130969461
    };
    public static final int table27[] = {
        16843071, 16843072, 2130968719, 2130968720, 2130968721, 2130968723, 2130968724, 2130968725, 
        2130968868, 2130968869, 2130968871, 2130968872, 2130968874
    };
    public static final int table28[] = {
        16843016, 2130968729, 2130968730, 2130968731
    };
    public static final int table29[] = {
        16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968735, 2130968736, 
        2130968740, 2130968741, 2130968744, 2130968745, 2130968746, 2130968748, 2130968749, 2130968750, 
        2130968751, 2130968752, 2130968753, 2130968754, 2130968759, 2130968760, 2130968761, 2130968763, 
        2130968772, 2130968773, 2130968774, 2130968775, 2130968776, 2130968777, 2130968778, 2130968972, 
        2130969079, 2130969093, 2130969097, 2130969433, 2130969450, 2130969458, 2130969467, 2130969607, 
        2130969617
    };
    public static final int table30[] = {
        2130968734, 2130968755, 2130968756, 2130968757, 2130969448, 2130969479, 2130969480
    };
    public static final int table31[] = {
        2130969107, 2130969109, 2130969110
    };
    public static final int table32[] = {
        2130968768, 2130968771
    };
    public static final int table33[] = {
        2130968769, 2130969279, 2130969449
    };
    public static final int table34[] = {
        2130968783, 2130968784, 2130968785, 2130968875, 2130968986, 2130968987, 2130968988, 2130968989, 
        2130968990, 2130968991, 2130968992, 2130968993, 2130969001, 2130969063, 2130969302, 2130969438, 
        2130969440, 2130969512, 2130969643, 2130969645, 2130969646, 2130969653, 2130969656, 2130969659
    };
    public static final int table35[] = {
        2130969162, 2130969163
    };
    public static final int table36[] = {
        16843173, 16843551, 16844359, 2130968619, 2130969149
    };
    public static final int table37[] = {
        16843015, 2130968707, 2130968717, 2130968718
    };
    /**
     * table38 and table41 share most entries. table41 adds 16843189, 16843190 and 2130968920 and
     * lacks the final 2130969699 of table38. After 16843072, the same position therefore holds
     * different values in the two arrays.
     */
    public static final int table38[] = {
        16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 
        16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 
        16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 
        2130968624, 2130968667, 2130968668, 2130968669, 2130968728, 2130968858, 2130968936, 2130969032, 
        2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 
        2130969041, 2130969042, 2130969043, 2130969044, 2130969046, 2130969047, 2130969048, 2130969049, 
        2130969050, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 
        2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 
        2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 
        2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 
        2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 
        2130969203, 2130969204, 2130969205, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 
        2130969212, 2130969213, 2130969214, 2130969352, 2130969353, 2130969395, 2130969402, 2130969684, 
        2130969686, 2130969699
    };
    public static final int table39[] = {
        16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040, 
        16843071, 16843072, 16843699, 16843700, 16843840, 2130968667, 2130968668, 2130968669, 2130968728, 
        2130968855, 2130968858, 2130969032, 2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 
        2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969046, 
        2130969047, 2130969048, 2130969049, 2130969050, 2130969156, 2130969164, 2130969165, 2130969166, 
        2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 
        2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 
        2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 
        2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 
        2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969207, 
        2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969217
    };
    public static final int table40[] = {
        2130968860, 2130969406
    };
    public static final int table41[] = {
        16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 
        16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 
        16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 
        16843770, 16843840, 2130968624, 2130968667, 2130968668, 2130968669, 2130968728, 2130968858, 
        2130968920, 2130968936, 2130969032, 2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 
        2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969046, 
        2130969047, 2130969048, 2130969049, 2130969050, 2130969164, 2130969165, 2130969166, 2130969167, 
        2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 
        2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 
        2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 
        2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 
        2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969207, 2130969208, 
        2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969352, 2130969353, 
        2130969395, 2130969402, 2130969684, 2130969686
    };
    public static final int table42[] = {
        2130969148, 2130969510
    };
    public static final int table43[] = {
        16842931, 2130969159, 2130969160, 2130969161, 2130969206, 2130969215, 2130969216
    };
    public static final int table44[] = {
        2130968631, 2130968900, 2130968901, 2130968902, 2130968903, 2130968904, 2130968905, 2130968907, 
        2130968908
    };
    public static final int table45[] = {
        2130968629, 2130968630, 2130968666, 2130968791, 2130968941, 2130969067, 2130969487, 2130969619
    };
    public static final int table46[] = {
        2130968956
    };
    public static final int table47[] = {
        2130968782, 2130968956, 2130968994, 2130968995, 2130969079, 2130969467, 2130969471
    };
    public static final int table48[] = {
        2130968670, 2130968671
    };
    public static final int table49[] = {
        16842766, 2130968649, 2130968650, 2130968682, 2130968956, 2130968972, 2130969009, 2130969010, 
        2130969079, 2130969091, 2130969301, 2130969415, 2130969433, 2130969450, 2130969458, 2130969467, 
        2130969692
    };
    public static final int table50[] = {
        2130968670
    };
    public static final int table51[] = {
        2130969138, 2130969226
    };
    public static final int table52[] = {
        2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059
    };
    public static final int table53[] = {
        16844082, 16844083, 16844095, 16844143, 16844144, 2130969051, 2130969060, 2130969061, 2130969062, 
        2130969691
    };
    public static final int table54[] = {
        16843017, 16843264, 2130969065
    };
    /**
     * table55 and table56 differ only by 16842960, which table55 has at position 1. Without it,
     * table56 holds 16842961 at position 1 instead of 2.
     */
    public static final int table55[] = {
        16842755, 16842960, 16842961
    };
    public static final int table56[] = {
        16842755, 16842961
    };
    public static final int table57[] = {
        16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 
        16844049, 16844050, 16844051
    };
    public static final int table58[] = {
        16843173, 16844052
    };
    public static final int table59[] = {
        2130968621, 2130968701, 2130968876, 2130968897, 2130969378, 2130969434, 2130969435, 2130969436, 
        2130969701
    };
    public static final int table60[] = {
        2130969248, 2130969249, 2130969250, 2130969380, 2130969382, 2130969383, 2130969386
    };
    /**
     * table61 contains 16843552 and 16843553, which table62 omits. So table61[3] and table62[1]
     * both hold 16843554, and the shared entries stay two slots apart.
     */
    public static final int table61[] = {
        16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 
        16843560, 16843770, 16843840, 2130968899, 2130969066, 2130969352, 2130969354, 2130969684, 
        2130969686
    };
    /**
     * table62 and table64 match in their first 16 values. After that, table62 continues with
     * 2130969703 to 2130969706 and table64 with 2130969702 to 2130969705, so position 16 holds
     * 2130969703 in one and 2130969702 in the other.
     */
    public static final int table62[] = {
        16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 
        16843840, 2130968899, 2130969066, 2130969352, 2130969354, 2130969684, 2130969686, 2130969703, 
        2130969704, 2130969705, 2130969706
    };
    public static final int table63[] = {
        2130968899, 2130968936, 2130969066, 2130969146, 2130969354, 2130969395, 2130969397, 2130969398, 
        2130969399, 2130969400, 2130969481, 2130969684
    };
    public static final int table64[] = {
        16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 
        16843840, 2130968899, 2130969066, 2130969352, 2130969354, 2130969684, 2130969686, 2130969702, 
        2130969703, 2130969704, 2130969705
    };
    public static final int table65[] = {
        2130969066, 2130969354, 2130969355, 2130969356, 2130969371, 2130969373, 2130969374, 2130969688, 
        2130969689, 2130969690
    };
    public static final int table66[] = {
        16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 
        2130968667, 2130968668, 2130968669, 2130968728, 2130968858, 2130969164, 2130969165, 2130969166, 
        2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 
        2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 
        2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 
        2130969191, 2130969192, 2130969193, 2130969194, 2130969196, 2130969197, 2130969198, 2130969199, 
        2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969207, 2130969208, 
        2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969300, 2130969304, 
        2130969309, 2130969313
    };
    public static final int table67[] = {
        16842927, 16842948, 16843046, 16843047, 16843048, 2130968925, 2130968930, 2130969305, 2130969466
    };
    public static final int table68[] = {
        16842931, 16842996, 16842997, 16843137
    };
    public static final int table69[] = {
        2130969104, 2130969108
    };
    public static final int table70[] = {
        16843436, 16843437
    };
    public static final int table71[] = {
        2130968642, 2130968643, 2130968644, 2130968645
    };
    public static final int table72[] = {
        2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256
    };
    public static final int table73[] = {
        16843296, 16843916, 2130969474, 2130969475, 2130969476, 2130969477
    };
    public static final int table74[] = {
        16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968649, 2130968650, 2130968885, 
        2130968956, 2130969092, 2130969094, 2130969095, 2130969096, 2130969098, 2130969099, 2130969433, 
        2130969450, 2130969458, 2130969513, 2130969514, 2130969658
    };
    public static final int table75[] = {
        16842766, 2130968733, 2130969448, 2130969480
    };
    public static final int table76[] = {
        16843277, 2130968909, 2130968910, 2130968911, 2130968912, 2130969367, 2130969422, 2130969717, 
        2130969718, 2130969719
    };
    /**
     * table77's ten values are fully covered by table77Index0 to table77Index9. The values ascend
     * to 2130969144 at position 9.
     */
    public static final int table77[] = {
        16843191, 16843192, 16843193, 16843194, 2130969119, 2130969131, 2130969132, 2130969139, 
        2130969140, 2130969144
    };
    public static final int table78[] = {
        16843237, 2130968722, 2130968735, 2130968737, 2130968738, 2130968739, 2130968740, 2130969433, 
        2130969450, 2130969458, 2130969504, 2130969513, 2130969514
    };
    public static final int table79[] = {
        16843015, 2130968707, 2130968709, 2130968711, 2130968712, 2130968717, 2130968727, 2130968742, 
        2130968973, 2130968980, 2130969694
    };
    public static final int table80[] = {
        2130969505, 2130969506
    };
    public static final int table81[] = {
        2130968926, 2130968928, 2130968929, 2130968931, 2130969154
    };
    public static final int table82[] = {
        2130968717, 2130969694
    };
    public static final int table83[] = {
        2130969450, 2130969458
    };
    public static final int table84[] = {
        2130969622, 2130969623, 2130969624, 2130969676, 2130969677, 2130969678
    };
    public static final int table85[] = {
        16843958, 16844159, 2130969225
    };
    public static final int table86[] = {
        16842804, 16844159, 2130969225
    };
    public static final int table87[] = {
        2130968770, 2130969147
    };
    public static final int table88[] = {
        2130969244, 2130969246, 2130969361, 2130969522, 2130969644
    };
    public static final int table89[] = {
        16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };
    public static final int table90[] = {
        16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 
        16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968611, 2130968620, 2130968861, 
        2130969098, 2130969099, 2130969369, 2130969464, 2130969666
    };
    public static final int table91[] = {
        16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969414, 2130969515
    };
    public static final int table92[] = {
        2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319
    };
    public static final int table93[] = {
        2130968624, 2130968936, 2130969351, 2130969353, 2130969395, 2130969684
    };
    public static final int table94[] = {
        2130969372, 2130969375
    };
    public static final int table95[] = {
        2130968627, 2130968898, 2130969156, 2130969320, 2130969352, 2130969468
    };
    public static final int table96[] = {
        2130968913, 2130969157
    };
    public static final int table97[] = {
        2130969564, 2130969565, 2130969566
    };
    public static final int table98[] = {
        16843093, 16843097, 16843173, 2130969247, 2130969450
    };
    public static final int table99[] = {
        2130968649, 2130968956, 2130969117, 2130969118, 2130969123, 2130969124, 2130969128, 2130969129, 
        2130969130, 2130969142, 2130969143, 2130969144, 2130969152, 2130969306
    };
    public static final int table100[] = {
        2130969072, 2130969126, 2130969308, 2130969380, 2130969386
    };
    public static final int table101[] = {
        16842931, 16842964, 16842973, 16843039, 2130968685, 2130968928, 2130968929, 2130968947, 2130968956, 
        2130969072, 2130969118, 2130969120, 2130969122, 2130969123, 2130969124, 2130969125, 2130969130, 
        2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969141, 
        2130969144, 2130969145, 2130969306, 2130969450, 2130969458, 2130969516, 2130969517, 2130969518, 
        2130969519, 2130969667
    };
    public static final int table102[] = {
        2130968767, 2130969563
    };
    public static final int table103[] = {
        2130968933, 2130968934, 2130968935, 2130969224, 2130969296, 2130969303, 2130969357, 2130969365, 
        2130969376, 2130969668, 2130969669, 2130969670
    };
    public static final int table104[] = {
        16843126, 16843465, 2130969377
    };
    public static final int table105[] = {
        2130969501
    };
    public static final int table106[] = {
        16842972, 16843551, 2130969195, 2130969352, 2130969699
    };
    public static final int table107[] = {
        2130969279
    };
    public static final int table108[] = {
        2130969311, 2130969695
    };
    public static final int table109[] = {
        2130969379, 2130969385
    };
    public static final int table110[] = {
        16842948, 16842987, 16842993, 2130969011, 2130969012, 2130969013, 2130969014, 2130969015, 
        2130969158, 2130969432, 2130969486, 2130969492
    };
    public static final int table111[] = {
        2130969112
    };
    public static final int table112[] = {
        2130968677
    };
    public static final int table113[] = {
        16842804, 16843087, 16843088, 2130968914, 2130968916, 2130968956, 2130969064, 2130969080, 
        2130969361, 2130969513, 2130969514, 2130969642
    };
    public static final int table114[] = {
        16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968622, 2130968623, 
        2130968633, 2130968772, 2130968853, 2130968915, 2130969069, 2130969072, 2130969080, 2130969100, 
        2130969155, 2130969418, 2130969419, 2130969441, 2130969442, 2130969443, 2130969520, 2130969529, 
        2130969693, 2130969700
    };
    public static final int table115[] = {
        2130968880, 2130968881, 2130968882, 2130968883, 2130968884, 2130968886, 2130968887, 2130968888, 
        2130968889, 2130968890
    };
    public static final int table116[] = {
        2130968868, 2130968869, 2130968870, 2130968871, 2130968872, 2130968873, 2130968874, 2130969450, 
        2130969458, 2130969513, 2130969514
    };
    public static final int table117[] = {
        16843039, 16843040, 16843840, 2130968649, 2130968672, 2130968879, 2130969450, 2130969458
    };
    public static final int table118[] = {
        16842766, 16842788, 16843078, 16843486, 16843487, 2130969070, 2130969071, 2130969150, 2130969151, 
        2130969312, 2130969620, 2130969621, 2130969625, 2130969626, 2130969627, 2130969631, 2130969632, 
        2130969633, 2130969637, 2130969638, 2130969639, 2130969672, 2130969673, 2130969674, 2130969679
    };
    public static final int table119[] = {
        2130969483, 2130969484, 2130969485
    };
    public static final int table120[] = {
        16843039, 2130968610, 2130968625, 2130968646, 2130968649, 2130968650, 2130968956, 2130969297, 
        2130969450, 2130969458
    };
    public static final int table121[] = {
        16842930, 16843126, 16843131, 16843362, 2130969409
    };
    public static final int table122[] = {
        16842960, 2130968859
    };
    /**
     * Writing to an element of table123 leaves table8 unchanged, because the two fields refer to
     * different arrays.
     */
    public static final int table123[] = {
        16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    /**
     * table124 holds only 16843161, the same value that ends table9 and opens table10.
     */
    public static final int table124[] = {
        16843161
    };
    public static final int table125[] = {
        2130968917
    };
    public static final int table126[] = {
        16843044, 16843045, 16843074, 2130969469, 2130969490, 2130969530, 2130969531, 2130969533, 
        2130969628, 2130969629, 2130969630, 2130969671, 2130969681, 2130969682
    };
    public static final int table127[] = {
        2130969694
    };
    public static final int table128[] = {
        16842754, 16842994, 16843087
    };
    /**
     * table129 has 27 values for its 27 constants. The numbers 2130969556 and 2130969559 do not
     * occur, yet positions stay contiguous: table129[21] is 2130969555 and table129[22] is
     * 2130969557, so an index cannot be found by subtracting the first value.
     */
    public static final int table129[] = {
        2130969534, 2130969535, 2130969536, 2130969537, 2130969538, 2130969539, 2130969540, 2130969541, 
        2130969542, 2130969543, 2130969544, 2130969545, 2130969546, 2130969547, 2130969548, 2130969549, 
        2130969550, 2130969551, 2130969552, 2130969553, 2130969554, 2130969555, 2130969557, 2130969558, 
        2130969560, 2130969561, 2130969562
    };
    public static final int table130[] = {
        16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 
        16843108, 16843692, 16844165, 2130969052, 2130969061, 2130969567, 2130969616
    };
    public static final int table131[] = {
        2130969611
    };
    /**
     * Positions 0 to 6 of table132 hold values from 16842766 to 16843098, and positions 7 to 71
     * hold values from 2130968690 to 2130969528. Every position has a constant except 60 and 61.
     */
    public static final int table132[] = {
        16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968690, 2130968691, 
        2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697, 2130968698, 2130968699, 
        2130968700, 2130968891, 2130968892, 2130968893, 2130968894, 2130968895, 2130968896, 2130968962, 
        2130968963, 2130968964, 2130968965, 2130968966, 2130968967, 2130968968, 2130968969, 2130968974, 
        2130968975, 2130968976, 2130968977, 2130968978, 2130968979, 2130968981, 2130968982, 2130968985, 
        2130969074, 2130969075, 2130969076, 2130969077, 2130969083, 2130969084, 2130969085, 2130969086, 
        2130969390, 2130969391, 2130969392, 2130969393, 2130969394, 2130969403, 2130969404, 2130969405, 
        2130969411, 2130969412, 2130969413, 2130969450, 2130969458, 2130969494, 2130969495, 2130969496, 
        2130969497, 2130969498, 2130969499, 2130969500, 2130969526, 2130969527, 2130969528
    };
    public static final int table133[] = {
        16842804, 2130968970, 2130968971
    };
    public static final int table134[] = {
        16842927, 16843072, 2130968708, 2130968780, 2130968781, 2130968862, 2130968863, 2130968864, 
        2130968865, 2130968866, 2130968867, 2130969243, 2130969245, 2130969298, 2130969306, 2130969359, 
        2130969360, 2130969409, 2130969521, 2130969523, 2130969524, 2130969643, 2130969647, 2130969648, 
        2130969649, 2130969650, 2130969651, 2130969652, 2130969654, 2130969655
    };
    public static final int table135[] = {
        16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968649
    };
    /**
     * table136 holds eleven values: the run 16843552 to 16843560, then 16843770 and 16843840. The
     * same 16843552 to 16843560 run appears in table38 and table41, right after 16843551.
     */
    public static final int table136[] = {
        16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 
        16843770, 16843840
    };
    public static final int table137[] = {
        16842960, 2130968639, 2130968856, 2130968857, 2130968951, 2130969157, 2130969349, 2130969395, 
        2130969493, 2130969683, 2130969685
    };
    public static final int table138[] = {
        2130968859, 2130969427, 2130969428, 2130969429, 2130969430
    };
    public static final int table139[] = {
        16842752, 16842970, 2130969381, 2130969384, 2130969618
    };
    public static final int table140[] = {
        16842964, 2130968649, 2130968650
    };
    /**
     * A single-value array holding 16842948. That number opens table38, table39, table41, table66
     * and table110, and table67 holds it at position 1.
     */
    public static final int table141[] = {
        16842948
    };
    /**
     * The last array holds three values, 16842960, 16842994 and 16842995, at positions 0 to 2. No
     * Index constant refers to table142.
     */
    public static final int table142[] = {
        16842960, 16842994, 16842995
    };

}
