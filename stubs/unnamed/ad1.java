package unnamed;

import androidx.core.app.Person;
import androidx.core.graphics.drawable.IconCompat;

/** Stand-in for a notification person under its short name: a name, b icon, c uri. */
public final class ad1 {
    public CharSequence a;
    public IconCompat b;
    public String c;

    Person toPerson() {
        return new Person.Builder().setName(a).setIcon(b).setUri(c).build();
    }
}
