/*
 * Plain value holder for one scanned entry; the constructor copies all six values into public
 * fields that MainActivity reads directly for markers and expiry.
 */
package galvira.com.yomon.pokiraderlive;

public class Poki
{
    public long id = 0;
    public double lat = 0.0;
    public double lon = 0.0;
    public long timeLeft = 0;
    public int pokimon_id = 0;
    public String Name;

    public Poki(long pId, double pLat, double pLon, long pTimeLeft, int pPokimon_id, String pName)
    {
        id = pId;
        lat = pLat;
        lon = pLon;
        timeLeft = pTimeLeft;
        pokimon_id = pPokimon_id;
        Name = pName;
    }

}
