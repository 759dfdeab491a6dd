import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Таблица рекордов.
 */
public final class HighScoreTable {

    /** Имя таблицы. */
    private String name;

    /** Список имён. */
    private String[] labels;

    /** Список соответствующих имени результатов. */
    private int[] scores;

    /** Служебная переменная, используемая для сохранения изменений. */
    private boolean dirty;

    /** Экземпляр вспомогательного класса. */
    private GraphicsUtil storage = new GraphicsUtil();



    /**
     * Весьма простой конструктор.
     * @param name Имя создаваемой таблицы.
     * @param size Размер таблицы.
     * @exception IllegalArgumentException Если размер не положителен или имя равно null.
     */
    public HighScoreTable(String name, int size) throws IllegalArgumentException {
        if (size <= 0) {
            throw new IllegalArgumentException("0");
        }
        if (name == null) {
            throw new IllegalArgumentException("n");
        }
        this.name = name;
        labels = new String[size];
        scores = new int[size];
        for (int i = 0; i < size; i++) {
            scores[i] = -1;
        }
        load();
    }


    
    /**
     * Load the contents of the high score table.
     * @return the number of records loaded.
     */
    private final int load() {
        byte[] data = GraphicsUtil.loadRecord(name);
        if (data == null) {
            return 0;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        int records = 0;
        try {
            byte numRecords = dis.readByte();
            for (; records<numRecords && records < labels.length; records++) {
                scores[records] = dis.readInt();
                labels[records] = dis.readUTF();
            }
        } catch (Exception e) { }
        try {
            bais.close();
        } catch (Exception e) { }
        try {
            dis.close();
        } catch (Exception e) { }
        System.gc();
        return records;
    }

    /**
     * Save the contents of the high score table to a data store.
     */
    public final void save() {
        if (!dirty) {
            return;
        }
        dirty = false;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte numEntries = 0;
        for (byte i = 0; i < labels.length && labels[i] != null; i++) {
            numEntries++;
        }
        try {
            dos.writeByte(numEntries);
            for (int i = 0; i < numEntries; i++) {
                dos.writeInt(scores[i]);
                dos.writeUTF(labels[i]);
            }
            GraphicsUtil.saveRecord(name, baos.toByteArray());
        } catch (Exception e) { }
        try {
            baos.close();
        } catch (Exception e) { }
        try {
            dos.close();
        } catch (Exception e) { }
    }

    /**
     * Add a new entry to the high score table.
     * @param label an identifying label for this score.
     * @param score the new score.
     */
    public final void add(String label, int score) {
        int i;
        for (i = 0; i < labels.length && labels[i] != null; i++) {
            if (scores[i] >= score) {
                continue;
            }
            for (int j = labels.length-1; j > i; j--) {
                scores[j] = scores[j-1];
                labels[j] = labels[j-1];
            }
            break;
        }
        if (i == labels.length) {
            return;
        }
        scores[i] = score;
        labels[i] = label;
        dirty = true;
    }

    /**
     * Get the appropriate index for a potential new score.
     * @param score the new score.
     * @return the index for the new score.
     */
    public final int indexFor(int score) {
        int i;
        for (i = 0; i < labels.length && labels[i] != null; i++) {
            if (scores[i] < score) {
                return i+1;
            }
        }
        return (i == labels.length) ? 0 : i+1;
    }

    /**
     * Get the label for a particular index.
     * @param index the index to look up.
     * @return the label at that index, or null if the index is out of range.
     */
    public final String getLabel(int index) {
        if (index < 1 || index > labels.length) {
            return null;
        }
        return labels[index-1];
    }

    /**
     * Get the score for a particular index.
     * @param index the index to look up.
     * @return the score at that index, or -1 if the index is out of range.
     */
    public final int getScore(int index) {
        if (index < 1 || index > labels.length) {
            return -1;
        }
        return scores[index-1];
    }

    /**
     * Return the number of records currently present in this table.
     * @return the number of records currently under management.
     */
    public final int size() {
        int i;
        for (i = 0; i < labels.length && labels[i] != null; i++);
        return i;
    }
}
