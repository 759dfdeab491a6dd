import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Утилиты для работы с графикой, печатью, изображениями.
 * Содержит:
 * -Методы изменения цвета
 * -Создания шрифтов
 * -Рисования текста
 * -Чтения и сохранения данных
 * -Доступа к ресурсам
 */
public final class GraphicsUtil {

    /** Текущий экран. */
    private static Canvas canvas = null;

    /** Цвет, используемый по умолчанию. */
    private static int color;

    /** Цвет тени. */
    private static int shadowColor = 0x606060;

    /** Путь к общему файлу ресурсов. */
    private static String resourcePath;

    /** Индекс ресурсов: имя -> "смещение,размер". */
    private static Hashtable resourceIndex;

    /** Размер ресурса. */
    private static int resourceSize;



    /**
     * Открывает доступ к объекту "канвас". Должна быть вызвана до работы со всеми остальными методами.
     * @param c Текущий экран.
     */
    public GraphicsUtil(Canvas c) {
        canvas = c;
    }


     public GraphicsUtil() {
     }


    /**
     * Устанавливает цвет экрана.
     * Доступ к цвету возможен посредством <code>getColor()</code>.
     * @param g Контекст графики.
     * @param c Цвет экрана.
     */
    public static void setColor(Graphics g, int c) {
        g.setColor(c);
        color = g.getColor();
    }


    /**
     * Устанавливает цвет экрана.
     * Доступ к цвету возможен посредством <code>getColor()</code>.
     * @param g Контекст графики.
     * @param r Красная составляющая цвета - целое в диапазоне <code>[0..255]</code>.
     * @param gre Зеленая составляющая цвета - целое в диапазоне <code>[0..255]</code>.
     * @param b Синяя составляющая цвета - целое в диапазоне <code>[0..255]</code>.
     */
    public static void setColorRgb(Graphics g, int r, int gre, int b) {
        g.setColor(r & 0xFF, gre & 0xFF, b & 0xFF);
        color = g.getColor();
    }


    /**
     * Возвращает значение цвета.
     * @return Цвет экрана.
     */
    public static int getColor() {
        return color;
    }


    /**
     * Создание шрифта на базе его семейства, стиля и размера.
     * @param face Шрифт систем, моно и пропорционален.
     * @param style Обычный, полужирный, курсив или неопределенный.
     * @param size Маленький, средний и в полный размер.
     * @return Получает шрифт, соответствующий определенным критериями, или по умолчанию если не возможно.
     */
    public static Font createFont(int face, int style, int size) {
        return Font.getFont(face, style, size);
    }


    /**
     * Определяет, чтобы использовать текущий шрифт для всех последующих отображениях текста.
     * @param g Контекст графики.
     * @param font Шрифт.
     */
    public static void setFont(Graphics g, Font font) {
        g.setFont(font);
    }


    /**
     * Возвращает текущий шрифт, который использует данный контекст графики.
     * @param g Контекст графики.
     * @return Внедрение шрифта.
     */
    public static Font getFont(Graphics g) {
        return g.getFont();
    }


    /**
     * Возвращает высоту, предписанное этому шрифту.
     * Эта расстояние включает желаемых уровней базовой линии, отрицание, пробел между, и запаса.
     * Тем не менее, это не включает в себя межстрочный интервал (некоторое использование расстояния, наряду с более
     * идеальная задающих расстояний для размещения надежным padding).
     * @param font Шрифт, для которого определяется размер.
     * @return высота шрифта, в пикселях.
     */
    public static int getFontHeight(Font font) {
        return font.getHeight();
    }


    /**
     * Рисует текст.
     * <p>Флаги выравнивания: 1 - центрировать по горизонтали, 2 - по вертикали; без флага 4 центр берётся
     * по середине экрана, с флагом 4 - от переданной координаты.
     * <p>Если задан флаг 0x80, под текстом рисуется тень.
     * @param g Контекст графики.
     * @param str Текст для отображения.
     * @param x X-координата.
     * @param y Y-координата.
     * @param anchor выравнивание текста.
     */
    public static void drawText(Graphics g, String str, int x, int y, int anchor) {
        if (anchor != 0 && anchor != 0x80) {
            if ((anchor & Graphics.HCENTER) != 0) {
                if ((anchor & (Graphics.HCENTER | Graphics.LEFT)) == Graphics.HCENTER) {
                    x = canvas.getWidth() / 2;
                }
                x -= g.getFont().stringWidth(str) / 2;
            }
            if ((anchor & Graphics.VCENTER) != 0) {
                if ((anchor & (Graphics.VCENTER | Graphics.LEFT)) == Graphics.VCENTER) {
                    y = canvas.getHeight() / 2;
                }
                y -= g.getFont().getHeight() / 2;
            }
        }
        if ((anchor & 0x80) != 0) {
            int oldColor = g.getColor();
            g.setColor(shadowColor);
            g.drawString(str, x - 1, y - 1, 0);
            g.setColor(oldColor);
        }
        g.drawString(str, x, y, 0);
    }


    /**
     * Рисует подстроку с теми же флагами выравнивания, что и <code>drawText</code>.
     * @param g Контекст графики.
     * @param str Строка, которая будет рисоваться.
     * @param offset Индекс первого символа подстроки.
     * @param len Длина подстроки.
     * @param x X-координата.
     * @param y Y-координата.
     * @param anchor Выравнивание текста.
     */
    public static void drawSubstring(Graphics g, String str, int offset, int len, int x, int y, int anchor) {
        drawText(g, str.substring(offset, offset + len), x, y, anchor);
    }


    /**
     * Рисует символ.
     * <p>Из флагов учитывается только 0x80 - рисование тени.
     * @param g Контекст графики.
     * @param ch Символ для рисования.
     * @param x X-координата.
     * @param y Y-координата.
     * @param anchor Флаги.
     */
    public static void drawChar(Graphics g, char ch, int x, int y, int anchor) {
        if ((anchor & 0x80) != 0) {
            int oldColor = g.getColor();
            g.setColor(shadowColor);
            g.drawChar(ch, x - 1, y - 1, 0);
            g.setColor(oldColor);
        }
        g.drawChar(ch, x, y, 0);
    }


    /**
     * Рассчитывает ширину символа.
     * @param font Шрифт.
     * @param ch Символ у которого вычисляется ширина.
     * @return Ширина символа, выраженная пикселях.
     */
    public static int charWidth(Font font, char ch) {
        return font.charWidth(ch);
    }


    /**
     * Рисует изображение с теми же флагами выравнивания, что и <code>drawText</code>.
     * @param g Контекст графики.
     * @param img Изображение, которое будет нарисовано.
     * @param x X-координата.
     * @param y Y-координата.
     * @param anchor Выравнивание.
     */
    public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
        if (img == null || g == null)
            return;
        if (anchor != 0 && anchor != 0x80) {
            if ((anchor & Graphics.HCENTER) != 0) {
                if ((anchor & (Graphics.HCENTER | Graphics.LEFT)) == Graphics.HCENTER)
                    x = canvas.getWidth() / 2;
                x -= img.getWidth() / 2;
            }
            if ((anchor & Graphics.VCENTER) != 0) {
                if ((anchor & (Graphics.VCENTER | Graphics.LEFT)) == Graphics.VCENTER)
                    y = canvas.getHeight() / 2;
                y -= img.getHeight() / 2;
            }
        }
        g.drawImage(img, x, y, 0);
    }


    /**
     * Рисует контур прямоугольника.
     * <p>Если ширина или высота отрицательном числе, этот метод ничего не рисует.
     * @param g Контекст графики.
     * @param x Источник X-координаты прямоугольника, чтобы быть нарисованным.
     * @param y Источник Y-координаты прямоугольник, чтобы быть нарисованным.
     * @param width Ширина прямоугольника, чтобы быть нарисованным.
     * @param height Высота прямоугольник, чтобы быть нарисованным.
     */
    public static void drawRect(Graphics g, int x, int y, int width, int height) {
        g.drawRect(x, y, width - 1, height - 1);
    }


    /**
     * Заполняет прямоугольник с текущим цветом ручки.
     * <p>Если ширина или высота отрицательном числе, этот метод ничего не рисует.
     * @param g Контекст графики.
     * @param x Источник X-координата прямоугольник, который будет заполнен.
     * @param y Источник Y-координаты прямоугольник, который будет заполнен.
     * @param width Ширина прямоугольника, который будет заполнен.
     * @param height Высота прямоугольника, который будет заполнен.
     */
    public static void fillRect(Graphics g, int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }


    /**
     * Сохранение данных в RecordStore с заменой прежнего содержимого.
     * @param name Имя RecordStore.
     * @param data Данные для сохранения. Если null, ничего не делается.
     */
    public static void saveRecord(String name, byte[] data) {
        if (name == null || data == null) {
            return;
        }
        RecordStore rs = null;
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) { }
        try {
            rs = RecordStore.openRecordStore(name, true);
            rs.addRecord(data, 0, data.length);
        } catch (Exception e) { }
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception e) { }
    }


    /**
     * Загружает данные из записи.
     *
     * @param name Имя RecordStore.
     * @return RecordStore данных или null если задача не могла быть выполнена.
     */
    public static byte [] loadRecord(String name) {
        byte[] data = null;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() != 0) {
                data = rs.getRecord(1);
            }
        } catch (Exception e) { }
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception e) { }
        return data;
    }


    /**
     * Компоновка текста.
     * @param tp Панель.
     * @param w Ширина области рисования.
     * @param h высота области рисования.
     */
    public static void layoutTextPanel(TextPanel tp, int w, int h) {
        tp.layout(8, 8, w - 8, h - 8, 0);
    }


    /**
     * Читка данных из ресурса игры.
     * @param resource Ресурс имя.
     * @return Ресурс данные, или <code>null</code>, если что-то пошло не так.
     */
    public static byte[] readResource(String resource) {
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        byte[] data = null;
        if ((is = openResource(resource)) == null) {
            return null;
        }
        try {
            if (resourceSize > 0) {
                data = new byte[resourceSize];
                for (int i = 0; i < resourceSize; i++) {
                    data[i] = toSignedByte(is.read());
                }
            } else {
                try {
                    baos = new ByteArrayOutputStream();
                    for (int c = 0; (c = is.read()) >= 0;) {
                        baos.write(c);
                    }
                    data = baos.toByteArray();
                } catch (Exception ex) { }
                try {
                    if (baos != null) {
                        baos.close();
                    }
                } catch (Exception e) { }
            }
        } catch (Exception e) { }
        try {
            if (is != null) {
                is.close();
            }
        } catch (Exception e) { }
        System.gc();
        return data;
    }


    
    /**
     * Открытие доступа к ресурсу.
     * @param resource Имя ресурса.
     * @return <code>InputStream</code>, открытый к данному ресурсу.
     */
    private static InputStream openResource(String resource) {
        InputStream is = null;
        if (resource.length() > 0 && resource.charAt(0) != '/') {
            resource = "/" + resource;
        }
        try {
            is = canvas.getClass().getResourceAsStream(resource);
            if (is != null) {
                resourceSize = -1;
                return is;
            }
        } catch (Exception ex) {}
        if (resourcePath == null) {
            return null;
        }
        String entry = null;
        if ((entry = (String) resourceIndex.get(resource)) == null) {
            return null;
        }
        int offset = 0;
        int sep = -1;
        if ((sep = entry.indexOf(',')) < 0) {
            return null;
        }
        offset =    Integer.parseInt(entry.substring(0, sep));
        resourceSize = Integer.parseInt(entry.substring(sep + 1));
        try {
            is = canvas.getClass().getResourceAsStream(resourcePath);
            if (is != null) {
                is.skip(offset);
            }
        } catch (Exception ex) { }
        return is;
    }


    /**
     * Загрузка изображения: сначала по имени как есть, затем с расширениями .png и .jpg,
     * после чего - из данных ресурса.
     * @param name Название файла.
     * @return Изображение или null.
     */
    public static Image loadImage(String name) {
        Image img = null;
        try {
            img = Image.createImage(name);
        } catch (Exception ex) { }
        try {
            if (img == null) {
                img = Image.createImage(name + ".png");
            }
        } catch (Exception e) { }
        try {
            if (img == null) {
                img = Image.createImage(name + ".jpg");
            }
        } catch (Exception e) { }
        try {
            byte [] data = null;
            if (img == null && ((name.endsWith(".png") || name.endsWith(".jpg")) && (data = readResource(name)) != null
                    || (data = readResource(name + ".png")) != null
                    || (data = readResource(name + ".jpg")) != null)) {
                img = Image.createImage(data, 0, data.length);
                System.gc();
            }
        } catch (Exception e) { }
        return img;
    }


    private static byte toSignedByte(int value) {
        if (value < 128)
            return (byte) value;
        else
            return (byte) -(256 - value);
    }
}
