/*
 * Data for one choice: the text shown, the label to continue at when it is chosen, and a score
 * with a score type. setScore is package-private, while the other setters are public.
 */
package dae.repest.level.event;

public class Option {

    private String text;
    private String nextLabel;
    private int score;
    private String scoreType;

    public Option() {
    }

    public Option(String text,
                  String nextLabel)
    {
        this.text = text;
        this.nextLabel = nextLabel;
    }

    public String getText()
    {
        return this.text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getNextLabel()
    {
        return this.nextLabel;
    }

    public void setNextLabel(String nextLabel)
    {
        this.nextLabel = nextLabel;
    }

    void setScore(int score) 
    {
        this.score = score;
    }
    
    public int getScore() {
        return this.score;
    }

    public void setScoreType(String scoreType)
    {
        this.scoreType = scoreType;
    }
    
    public String getScoreType() 
    {
        return this.scoreType;
    }
}
