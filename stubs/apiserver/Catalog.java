// Data of the stand-in for the operator's API server (see ApiServer): its tariffs, packs and
// services, and the texts it answers with, each in Russian, Uzbek and English.
package apiserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Catalog {
    static final String TARIF = "tarif", PACK = "pack", SERVICE = "service";

    /** Languages by index: 0 ru, 1 uz, 2 en. */
    static final List<String> LANGS = Arrays.asList("ru", "uz", "en");

    /** Unit kinds by index: UnitType in SO / P_List, key in PercentFreeUnit, app units to the base unit, icon colour. */
    static final String[] UNIT_TYPES = {"voice", "gprs", "SMS"};
    static final String[] FREE_UNIT_KEYS = {"Voice", "GPRS", "SMS"};
    static final int[] BASE_UNITS = {60, 1024, 1};
    static final int[] ICON_COLORS = {0x2E7D32, 0x1565C0, 0xEF6C00};

    static final class Offer {
        final String id;
        final String kind;
        final int cost;
        /** Included minutes, megabytes and messages. */
        final int[] amounts;
        private final String[] names;

        Offer(String id, String kind, int cost, int minutes, int mb, int sms, String... names) {
            this.id = id;
            this.kind = kind;
            this.cost = cost;
            this.amounts = new int[] {minutes, mb, sms};
            this.names = names;
        }

        String name(int lang) {
            return names[lang];
        }

        /** The unit kind of a pack: the one amount it has. */
        int unit() {
            for (int k = 0; k < amounts.length; k++) {
                if (amounts[k] > 0) return k;
            }
            return -1;
        }
    }

    static final List<Offer> OFFERS = Arrays.asList(
            new Offer("tarif-101", TARIF, 15000, 300, 2048, 100, "Старт", "Start", "Start"),
            new Offer("tarif-102", TARIF, 35000, 800, 6144, 300, "Оптимальный", "Optimal", "Optimal"),
            new Offer("tarif-103", TARIF, 90000, 3000, 30720, 1000, "Безлимитный", "Cheksiz", "Unlimited"),
            new Offer("pack-201", PACK, 5000, 100, 0, 0, "100 минут", "100 daqiqa", "100 minutes"),
            new Offer("pack-202", PACK, 20000, 500, 0, 0, "500 минут", "500 daqiqa", "500 minutes"),
            new Offer("pack-211", PACK, 10000, 0, 1024, 0, "1 ГБ интернета", "1 GB internet", "1 GB of internet"),
            new Offer("pack-212", PACK, 35000, 0, 5120, 0, "5 ГБ интернета", "5 GB internet", "5 GB of internet"),
            new Offer("pack-221", PACK, 2000, 0, 0, 50, "50 SMS", "50 ta SMS", "50 SMS"),
            new Offer("pack-222", PACK, 6000, 0, 0, 200, "200 SMS", "200 ta SMS", "200 SMS"),
            new Offer("service-301", SERVICE, 1500, 0, 0, 0, "Кто звонил", "Kim qo'ng'iroq qildi", "Who called"),
            new Offer("service-302", SERVICE, 3000, 0, 0, 0, "Антиопределитель номера", "Raqamni yashirish", "Caller ID block"),
            new Offer("service-303", SERVICE, 2500, 0, 0, 0, "Голосовая почта", "Ovozli pochta", "Voicemail"),
            new Offer("service-304", SERVICE, 4000, 0, 0, 0, "Мелодия вместо гудка", "Gudok o'rniga kuy", "Ringback tone"));

    private static final Map<String, String[]> TEXTS = new HashMap<>();

    private static void text(String key, String ru, String uz, String en) {
        TEXTS.put(key, new String[] {ru, uz, en});
    }

    static {
        text("voice", "Минуты", "Daqiqalar", "Minutes");
        text("gprs", "Интернет", "Internet", "Internet");
        text("SMS", "SMS", "SMS", "SMS");
        text("voice.unit", "мин", "daq", "min");
        text("gprs.unit", "МБ", "MB", "MB");
        text("SMS.unit", "SMS", "SMS", "SMS");
        text("includes", "Включено", "Tarkibida", "Includes");
        text("about", "Подробнее", "Batafsil", "Details");
        text("description", "Описание", "Tavsif", "Description");
        text("howto", "Как подключить", "Qanday ulash mumkin", "How to turn on");
        text("tarif.text", "Тариф «%s»: абонентская плата %s сум в месяц.",
                "«%s» tarifi: oylik to'lov %s so'm.", "Tariff \"%s\": a monthly fee of %s sum.");
        text("pack.text", "Пакет «%s» на 30 дней за %s сум.",
                "«%s» paketi 30 kunga, narxi %s so'm.", "Pack \"%s\" for 30 days at %s sum.");
        text("service.text", "Услуга «%s»: %s сум в месяц.",
                "«%s» xizmati: oyiga %s so'm.", "Service \"%s\": %s sum a month.");
        text("howto.text", "Выберите «%s» в приложении и подтвердите: с баланса спишется %s сум.",
                "Ilovada «%s» ni tanlang va tasdiqlang: balansdan %s so'm yechiladi.",
                "Choose \"%s\" in the app and confirm: %s sum is taken from the balance.");
        text("badNumber", "Неверный номер", "Raqam noto'g'ri", "Invalid number");
        text("badCode", "Неверный код подтверждения", "Tasdiqlash kodi noto'g'ri", "Wrong confirmation code");
        text("expired", "Сессия завершена, войдите снова", "Seans tugadi, qayta kiring", "Session ended, sign in again");
        text("noSession", "Сессия не найдена", "Seans topilmadi", "No such session");
        text("lowBalance", "Недостаточно средств на балансе", "Balansda mablag' yetarli emas", "Balance too low");
        text("noOffer", "Предложение не найдено", "Taklif topilmadi", "No such offering");
        text("notActive", "Услуга не подключена", "Xizmat ulanmagan", "The service is not on");
        text("badLang", "Неизвестный язык", "Noma'lum til", "Unknown language");
        text("unknown", "Неизвестный запрос", "Noma'lum so'rov", "Unknown request");
    }

    static String text(String key, int lang) {
        return TEXTS.get(key)[lang];
    }

    /** The requested language if it is one of ours, else the stored one, else ru. */
    static int lang(String requested, String stored) {
        if (LANGS.contains(requested)) return LANGS.indexOf(requested);
        return LANGS.contains(stored) ? LANGS.indexOf(stored) : 0;
    }

    static List<Offer> ofKind(String kind) {
        List<Offer> list = new ArrayList<>();
        for (Offer o : OFFERS) {
            if (o.kind.equals(kind)) list.add(o);
        }
        return list;
    }

    /** The offering with this id, if it is of one of the kinds; else null. */
    static Offer find(String id, String... kinds) {
        for (Offer o : OFFERS) {
            if (o.id.equals(id) && Arrays.asList(kinds).contains(o.kind)) return o;
        }
        return null;
    }

    private Catalog() {
    }
}
