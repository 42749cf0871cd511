import static org.junit.Assert.*;

import org.junit.Test;

/** The NPC shop (MenuScreen state 8, updateShop) and the extras menu's portable shop. */
public class ShopTest extends Emu {
    /** Walks to map 1's medicine seller, talks, and picks buy (0) or sell (1). */
    static MenuScreen medicineSeller(MenuScreen m, int choice) {
        walkTo(m, 64, 96);
        key(m, -5);
        play(m); // her line, then the shop row {5, 0}
        assertEquals("buy / sell / leave", 11, pending(m));
        for (int i = 0; i < choice; i++) {
            key(m, -2);
        }
        key(m, -5);
        assertEquals(8, state(m));
        return m;
    }

    /** In a shop list: cursor to row, fire, `more` presses of right, fire, let the result pass. */
    static int deal(MenuScreen m, int row, int more) {
        while (num(m, "shopCursor") != row) {
            key(m, -2);
        }
        key(m, -5);
        step(m, 1);
        for (int i = 0; i < more; i++) {
            key(m, -4);
        }
        int total = num(m, "totalPrice");
        key(m, -5);
        step(m, 12);
        assertEquals(0, num(m, "deathTimer2"));
        return total;
    }

    @Test
    public void buyingFromTheMedicineSellerTakesGoldAndFillsTheBag() {
        MenuScreen m = medicineSeller(enter(1, 0), 0);
        BattleScreen.gold = 1000;
        assertEquals(480, deal(m, 0, 1)); // two 金创药 at 240
        assertEquals(520, BattleScreen.gold);
        assertEquals(5, MenuScreen.bagItemCounts[0]);
        key(m, -7);
        assertEquals(4, state(m));
        assertEquals(1, pending(m));
    }

    @Test
    public void pricesStackLimitAndSellingAtAQuarter() {
        MenuScreen m = medicineSeller(enter(1, 0), 0);
        BattleScreen.gold = 100000;
        MenuScreen.bagItemCounts[0] = 95;
        assertEquals("amount stops at 99 - 95", 4 * 240, deal(m, 0, 10));
        assertEquals(99, MenuScreen.bagItemCounts[0]);
        deal(m, 0, 0);
        assertEquals("a full stack buys nothing", 99, MenuScreen.bagItemCounts[0]);
        assertEquals(100000 - 960, BattleScreen.gold);
        BattleScreen.gold = 700;
        deal(m, 1, 0);
        assertEquals("五龙丹 costs 800", 1, MenuScreen.bagItemCount);
        BattleScreen.gold = 1000;
        deal(m, 1, 0);
        assertEquals(2, MenuScreen.bagItemCount);
        assertEquals(1, MenuScreen.bagItemIds[1]);
        assertEquals(200, BattleScreen.gold);
        key(m, -7);

        medicineSeller(m, 1);
        assertEquals(2 * 60, deal(m, 0, 1)); // 金创药 sells at 240 / 4
        assertEquals(97, MenuScreen.bagItemCounts[0]);
        assertEquals("no more than owned", 200, deal(m, 1, 3)); // 五龙丹 at 800 / 4
        assertEquals(1, MenuScreen.bagItemCount);
        assertEquals(520, BattleScreen.gold);
        key(m, -7);

        key(m, -7); // 秘籍, option 3: the portable shop sells all eight items at twice the price
        for (int i = 0; i < 3; i++) {
            key(m, -2);
        }
        key(m, -5);
        assertEquals(4, num(m, "deathTimer2"));
        key(m, -2);
        key(m, -2); // 金香玉, 1200
        key(m, -5);
        step(m, 1);
        assertEquals(2400, num(m, "totalPrice"));
        key(m, -5);
        step(m, 1);
        assertEquals("too little gold", 6, num(m, "portableShopState"));
        assertEquals(520, BattleScreen.gold);
        BattleScreen.gold = 3000;
        step(m, 10);
        key(m, -5);
        step(m, 1);
        key(m, -5);
        step(m, 1);
        assertEquals(600, BattleScreen.gold);
        assertEquals(2, MenuScreen.bagItemIds[1]);
    }
}
