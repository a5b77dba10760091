package tw.com.meldarix.wghserieslibrary.database;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    // 產生食物熱量資料表和食物熱量資料
    private void createFoodCalorieTable(SQLiteDatabase db){
        // Dropping first makes this method re-runnable, but every call discards all existing rows,
        // including any not inserted below.
        db.execSQL("DROP TABLE IF EXISTS fc_FoodCalorie");
        // The INSERTs below list no columns, so they depend on this exact column order. Adding,
        // removing or reordering a column breaks every statement.
        db.execSQL("CREATE TABLE fc_FoodCalorie (fc_FoodCalorieId INTEGER PRIMARY KEY, fc_FoodTypeId INTEGER, " +
                "fc_FoodName TEXT, fc_UnitCount NUMERIC, fc_UnitName TEXT, fc_CalorieValue NUMERIC, fc_CalorieUnit TEXT);");
        // Ids follow typeId * 1000 + sequence, so 1001 belongs to type 1 and 2005 to type 2. Each
        // group must stay below the next thousand to keep that mapping.
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1001,1,'火腿蛋三明治',1,'份',361,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1002,1,'蛋餅',1,'份',347,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1003,1,'豬肉漢堡蛋',1,'份',354,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1004,1,'燒餅夾蛋',1,'份',480,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1005,1,'饅頭夾蛋',1,'份',374,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1006,1,'傳統飯糰',1,'份',450,'大卡');");
        // Counted portion: 420 kcal covers 2 片, so one 片 is 210 kcal.
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1007,1,'煎蘿蔔糕',2,'片',420,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1008,1,'花生厚片',1,'份',303,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1009,1,'巧克力厚片',1,'份',294,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1010,1,'鐵板麵',1,'份',562,'大卡');");
        // Six pieces give 347 kcal, about 57.8 kcal per piece.
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1011,1,'煎餃',6,'個',347,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1012,1,'蔥抓餅加蛋',1,'份',609,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1013,1,'菠蘿麵包',1,'個',312,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1014,1,'紅豆麵包',1,'個',281,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1015,1,'奶酥麵包',1,'個',225,'大卡');");
        // Breakfast drinks use the unit text 'cc', while type 6 uses 'ml'. Code comparing
        // fc_UnitName as a string treats them as different units.
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1016,1,'甜豆漿',360,'cc',230,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1017,1,'米漿',360,'cc',220,'大卡');");
        // 紅茶 and 奶茶 appear again under type 6 with other sizes and values. fc_FoodName is not
        // unique, so look rows up by id.
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1018,1,'紅茶',360,'cc',140,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1019,1,'奶茶',360,'cc',179,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1020,1,'咖啡',360,'cc',140,'大卡');");

        // Type 2 mixes 碗, 份 and 個 units, so portions within one type are not directly comparable
        // without fc_UnitName.
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2001,2,'滷肉飯',1,'碗',535,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2002,2,'雞肉飯',1,'碗',713,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2003,2,'豬腳飯',1,'碗',630,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2004,2,'咖哩飯',1,'碗',640,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2005,2,'炸蝦飯',1,'碗',736,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2006,2,'滷排骨飯',1,'份',500,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2007,2,'滷雞腿飯',1,'份',550,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2008,2,'煎魚肚飯',1,'份',560,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2009,2,'烤雞腿飯',1,'份',490,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2010,2,'韓式烤肉飯',1,'份',580,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2011,2,'鱈魚飯',1,'份',650,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2012,2,'炒飯',1,'份',510,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2013,2,'雞絲炒飯',1,'份',486,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2014,2,'什錦炒飯',1,'份',800,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2015,2,'咖哩肉片燴飯',1,'份',638,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2016,2,'宮保雞丁燴飯',1,'份',597,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2017,2,'梅干扣肉燴飯',1,'份',627,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2018,2,'沙茶牛肉燴飯',1,'份',595,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2019,2,'黑胡椒肉燴飯',1,'份',631,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2020,2,'海鮮什錦燴飯',1,'份',623,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2021,2,'石鍋拌飯',1,'份',527,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2022,2,'肉粽',1,'個',460,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2023,2,'豬肉粥',1,'碗',410,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2024,2,'雞肉粥',1,'碗',410,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2025,2,'魚片粥',1,'碗',410,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2026,2,'皮蛋瘦肉粥',1,'碗',340,'大卡');");
        // Sushi values are per single piece (1 個). A plate of eight 海苔壽司 is 8 * 75 = 600 kcal.
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2027,2,'海苔壽司',1,'個',75,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2028,2,'豆皮壽司',1,'個',97,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2029,2,'花壽司',1,'個',69,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2030,2,'蝦握壽司',1,'個',37,'大卡');");

        // Ids in a group are not contiguous (no 3004 here), so the number of rows per type cannot
        // be taken from the highest id.
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3001,3,'牛肉麵',1,'碗',570,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3002,3,'牛肉湯麵',1,'碗',385,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3003,3,'陽春麵',1,'碗',300,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3005,3,'沙茶乾麵',1,'碗',540,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3006,3,'粿仔條',1,'碗',450,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3007,3,'餛飩麵',1,'碗',460,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3008,3,'麻醬麵',1,'碗',390,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3009,3,'炸醬麵',1,'碗',385,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3010,3,'肝連麵',1,'碗',495,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3011,3,'粉腸麵',1,'碗',470,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3012,3,'鱔魚麵',1,'碗',535,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3013,3,'魷魚羹麵',1,'碗',420,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3014,3,'麻油麵線',1,'碗',435,'大卡');");
        // This name and its values repeat as id 5028 under type 5. A search by name returns two
        // rows.
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3015,3,'蚵仔麵線',1,'碗',220,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3016,3,'榨菜肉絲麵',1,'碗',390,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3017,3,'鍋燒烏龍麵',1,'碗',452,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3018,3,'鍋燒意麵',1,'碗',450,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3019,3,'炒烏龍麵',1,'碗',550,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3020,3,'貢丸麵',1,'碗',530,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3021,3,'海鮮麵 ',1,'碗',553,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3022,3,'咖哩麵',1,'碗',630,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3023,3,'排骨酥麵',1,'碗',550,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3024,3,'牛肉炒麵',1,'碗',550,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3025,3,'肉絲炒麵',1,'碗',570,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3026,3,'什錦炒麵',1,'碗',768,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3027,3,'味噌拉麵',1,'碗',410,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3028,3,'豚骨拉麵',1,'碗',410,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3029,3,'義大利肉醬麵',1,'碗',849,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3030,3,'奶油培根麵',1,'碗',940,'大卡');");

        // Type 4 holds whole boxed meals, all with a count of 1 份, so fc_CalorieValue is the full
        // meal.
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4001,4,'滷雞腿便當',1,'份',798,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4002,4,'糖醋排骨便當',1,'份',866,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4003,4,'京醬肉絲便當',1,'份',778,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4004,4,'蠔油豬柳便當',1,'份',691,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4005,4,'鐵板牛肉便當',1,'份',762,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4006,4,'黑胡椒肉排便當',1,'份',746,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4007,4,'蒲燒鰻魚便當',1,'份',695,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4008,4,'蒜香雞丁便當',1,'份',751,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4009,4,'泡菜豬肉便當',1,'份',735,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4010,4,'花枝排便當',1,'份',737,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4011,4,'鱈魚排便當',1,'份',816,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4012,4,'檸檬雞柳便當',1,'份',874,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4013,4,'海南雞便當',1,'份',838,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4014,4,'起司雞排便當',1,'份',802,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4015,4,'咖哩雞排便當',1,'份',700,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4017,4,'奶香肉片便當',1,'份',817,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4018,4,'三杯雞便當',1,'份',767,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4019,4,'紅燒牛腩餐盒',1,'份',691,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4020,4,'紅燒魚片餐盒',1,'份',634,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4021,4,'鼓汁肉片餐盒',1,'份',639,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4022,4,'清蒸鱈魚餐盒',1,'份',653,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4023,4,'日式烤雞腿餐盒',1,'份',656,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4024,4,'黑胡椒烤雞雞腿餐盒',1,'份',644,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4025,4,'里肌排簡餐',1,'份',698,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4026,4,'卡啦雞排簡餐',1,'份',695,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4027,4,'台南蝦捲簡餐',1,'份',627,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4028,4,'日式魚排簡餐',1,'份',613,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4029,4,'香酥雞排簡餐',1,'份',770,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4030,4,'烤無骨雞腿簡餐',1,'份',735,'大卡');");

        // Type 5 starts with gram-based portions. 78 公克 at 193 kcal is about 247 kcal per 100 g.
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5001,5,'雞塊(四塊)',78,'公克',193,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5002,5,'雞米花',85,'公克',186,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5003,5,'可樂餅',70,'公克',176,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5004,5,'烤雞翅',40,'公克',93,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5005,5,'薯餅',49,'公克',111,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5006,5,'薯條(小)',90,'公克',267,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5007,5,'原味蛋塔',52,'公克',182,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5008,5,'筍香肉包',70,'公克',167,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5009,5,'銀絲卷',70,'公克',191,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5010,5,'熱狗',100,'公克',245,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5011,5,'碗粿',100,'公克',143,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5012,5,'鍋貼',100,'公克',201,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5013,5,'茶葉蛋',100,'公克',188,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5014,5,'糯米腸',100,'公克',211,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5015,5,'地瓜薯條',100,'公克',169,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5016,5,'大腸包小腸',100,'公克',199,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5017,5,'麻辣臭豆腐',100,'公克',101,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5018,5,'叉燒肉包',100,'公克',230,'大卡');");
        // From here type 5 switches to counted units (顆, 支, 份, 碗), so one type can hold both
        // weight and count portions.
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5019,5,'炸花枝丸',1,'顆',133,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5020,5,'肉圓',1,'顆',175,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5021,5,'豬血糕',1,'支',170,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5022,5,'麥脆雞',1,'份',660,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5023,5,'刈包',1,'份',261,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5024,5,'蚵仔煎',1,'份',370,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5025,5,'蔥抓餅',1,'份',550,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5026,5,'牛肉捲餅',1,'份',619,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5028,5,'蚵仔麵線',1,'碗',220,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5029,5,'原味豆花',1,'碗',447,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5030,5,'紅豆豆花',1,'碗',516,'大卡');");


        // Type 6 drinks are sized in ml and the size varies by row, from 700 down to 330. Compare
        // drinks by kcal per ml rather than by fc_CalorieValue.
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6001,6,'珍珠奶茶',700,'ml',588,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6002,6,'紅茶',700,'ml',234,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6003,6,'綠茶',700,'ml',234,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6004,6,'蜜茶',700,'ml',292,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6005,6,'奶茶',700,'ml',393,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6006,6,'鮮奶茶',700,'ml',384,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6007,6,'珍珠鮮奶茶',700,'ml',579,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6008,6,'多多綠茶',700,'ml',370,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6009,6,'日式抹茶',700,'ml',117,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6011,6,'拿鐵紅茶',700,'ml',358,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6012,6,'鮮奶蓋綠茶',700,'ml',358,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6013,6,'拿鐵冰咖啡',700,'ml',562,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6014,6,'百香果多多',700,'ml',304,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6015,6,'仙草凍奶茶',700,'ml',300,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6016,6,'蜂蜜檸檬蘆薈',700,'ml',251,'大卡');");
        // Sizes below this line differ from the 700 ml rows above. 259 kcal for 590 ml is about
        // 0.44 kcal per ml, while 6002 is 234 / 700, about 0.33 kcal per ml.
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6017,6,'蔓越莓',590,'ml',259,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6018,6,'水果茶',500,'ml',152,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6019,6,'西瓜牛奶',500,'ml',339,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6020,6,'木瓜牛奶',500,'ml',375,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6021,6,'綠豆牛奶冰沙',500,'ml',321,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6022,6,'糙米漿',450,'ml',300,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6023,6,'仙草蜜',425,'ml',200,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6024,6,'果菜汁',400,'ml',180,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6025,6,'柳丁原汁',360,'ml',336,'大卡');");
        // The lowest drink value in this table: 40 kcal for 360 ml, about 0.11 kcal per ml.
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6026,6,'美式咖啡',360,'ml',40,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6027,6,'綜合蔬果汁',360,'ml',108,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6028,6,'可口可樂',350,'ml',134,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6029,6,'蘋果西打',330,'ml',138,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6030,6,'黑松沙士',330,'ml',136,'大卡');");


    }
}
