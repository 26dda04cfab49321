/*
 * Holds four sections of adhkar (morning, evening, sleep, waking) as static parallel arrays that
 * ViewPagerAct reads by index. Entry i of a section is the i-th element of its title, description,
 * count and name arrays, so adding or removing an entry means changing all four arrays of that
 * section together. AdhkarPagerTest checks every page against these arrays.
 */
package com.valsavan.almusabahapro;

/**
 * Adhkar shown by ViewPagerAct. Per section: title (the dhikr text, shown in dTitle and shared),
 * description (its source or virtue, shown in dDesc), count (repetitions) and name (a short
 * heading). The four arrays of one section have the same length.
 */
public class Sbah_Msah {

    //Morning
    public static String[] titleSbah = {
            "الله لا إله إلا هو الحي القيوم لا تأخذه سنة ولا نوم له ما في السماوات وما في الأرض من ذا الذي يشفع عنده إلا بإذنه يعلم ما بين أيديهم وما خلفهم ولا يحيطون بشيء من علمه إلا بما شاء وسع كرسيه السماوات والأرض ولا يئوده حفظهما وهو العلي العظيم",
            "بسم الله الذي لا يضر مع اسمه شيء في الأرض ولا في السماء وهو السميع العليم",
            "سبحان الله وبحمده"
    };
    /**
     * Shown in dDesc under the dhikr with the same index.
     */
    public static String[] descriptionSbah = {
            "سورة البقرة، الآية 255",
            "من قالها ثلاثاً حين يصبح لم يضره شيء. رواه أبو داود والترمذي",
            "من قالها حين يصبح وحين يمسي مائة مرة لم يأت أحد يوم القيامة بأفضل مما جاء به. رواه مسلم"
    };
    /**
     * Starting repetition counts shown in dNumpr and counted down by taps. With {1, 3, 100}, the
     * first page moves on after one tap, the second after three and the third after a hundred.
     */
    public static int[] nmprsbah = {1, 3, 100};
    public static String[] nameSbah = {
            "آية الكرسي",
            "الحفظ من كل ضر",
            "التسبيح"
    };

    //Evening
    public static String[] titleMsaa = {
            "أمسينا وأمسى الملك لله، والحمد لله، لا إله إلا الله وحده لا شريك له، له الملك وله الحمد وهو على كل شيء قدير",
            "أعوذ بكلمات الله التامات من شر ما خلق",
            "اللهم بك أمسينا، وبك أصبحنا، وبك نحيا، وبك نموت، وإليك المصير"
    };
    /**
     * Must keep the same length as titleMsaa, because the pager builds one page per title.
     */
    public static String[] descriptionMsaa = {
            "رواه مسلم",
            "من قالها حين يمسي لم يضره شيء. رواه مسلم",
            "رواه الترمذي"
    };
    /**
     * Evening counts: only the second entry asks for three taps.
     */
    public static int[] nmpeMsaa = {1, 3, 1};
    public static String[] nameMsaa = {
            "ذكر المساء",
            "الاستعاذة",
            "دعاء المساء"
    };

    //Sleep
    public static String[] titleNoom = {
            "باسمك اللهم أموت وأحيا",
            "اللهم قني عذابك يوم تبعث عبادك",
            "سبحان الله (33)، الحمد لله (33)، الله أكبر (34)"
    };
    /**
     * Sources for the sleep entries. Callers refer to the array by this exact name.
     */
    public static String[] descritionNoom = {
            "رواه البخاري",
            "رواه أبو داود والترمذي",
            "قبل النوم، هو خير لكما من خادم. متفق عليه"
    };
    /**
     * The third entry's 100 matches its title, which splits it as 33 + 33 + 34. A single page
     * therefore covers the whole sequence.
     */
    public static int[] nmprNoom = {1, 3, 100};
    public static String[] nameNoom = {
            "دعاء النوم",
            "الاستجارة من العذاب",
            "التسبيح قبل النوم"
    };

    //Waking
    public static String[] titleAstead = {
            "الحمد لله الذي أحيانا بعد ما أماتنا وإليه النشور",
            "الحمد لله الذي عافاني في جسدي، ورد علي روحي، وأذن لي بذكره",
            "لا إله إلا الله وحده لا شريك له، له الملك وله الحمد وهو على كل شيء قدير، الحمد لله، وسبحان الله، ولا إله إلا الله، والله أكبر، ولا حول ولا قوة إلا بالله، اللهم اغفر لي"
    };
    public static String[] descriptionAstead = {
            "رواه البخاري",
            "رواه الترمذي",
            "من قالها إذا استيقظ من الليل ثم دعا استجيب له. رواه البخاري"
    };
    /**
     * All ones, so every waking page advances after a single tap.
     */
    public static int[] nmprAstead = {1, 1, 1};
    public static String[] nameAstead = {
            "دعاء الاستيقاظ",
            "الحمد على العافية",
            "ذكر من تعار من الليل"
    };
}
