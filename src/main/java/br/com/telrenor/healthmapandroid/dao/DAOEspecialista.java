/*
 * Mirrors specialist records in an Especialista table of person code, specialty code and name.
 * getQueryTable supplies the CREATE statement, add copies one object by reflection or a list field
 * by field, two readers append rows matching a specialty or person code to a caller's list, and
 * clear empties the table. Each method opens the database from DAOGeral and closes it in finally;
 * the readers and clear let exceptions propagate.
 */
package br.com.telrenor.healthmapandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import br.com.telrenor.healthmapandroid.automacao.CDatabase;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.model.Especialista;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class DAOEspecialista extends DAOGeral {

    public DAOEspecialista(Context mContxt) {
        if (dbHelper == null) {
            dbHelper = new CDatabase(mContxt);
        }
    }

    public static String getQueryTable() {
        String sql;
        // The readers take positions 0, 1 and 2 of SELECT *, so the column order here must stay.
        // The name comes from the class's simple name while other methods use the literal
        // "Especialista", so renaming the class would split them.
        sql = String.format("CREATE TABLE IF NOT EXISTS %s (", Especialista.class.getSimpleName());

        sql += String.format("%s INTEGER NOT NULL, ", "codigoPessoa");
        sql += String.format("%s INTEGER, ", "codigoEspecialidade");
        sql += String.format("%s TEXT)", "nome");

        return sql;
    }

    public void add(Especialista especialista) {
        try {
            open(true);
            // CLASS FIELDS
            ContentValues values = new ContentValues();

            // Each declared field's name serves as a column and its toString() as the value, so
            // field names must match columns; a null field throws, and that exception, like the
            // one thrown when insert returns -1, is caught with no action.
            Field[] fields = especialista.getClass().getDeclaredFields();

            for (Field field : fields) {
                field.setAccessible(true);

                values.put(field.getName(), field.get(especialista).toString());
            }
            if (database.insert(Especialista.class.getSimpleName(), null, values) <= 0)
                throw new Exception("Erro ao Inserir");
        }catch (Exception e) {
        }  finally {close();
            }
    }

    public void add(ArrayList<Especialista> especialistas) {
        try {
            open(true);

            ContentValues values;

            for (Especialista especialista : especialistas) {
                // The per-row try logs and skips a failing row while the rest of the list is still
                // inserted in the same open session.
                try {
                    values = new ContentValues();
                    values.put("nome", especialista.getNome());
                    values.put("codigoEspecialidade", especialista.getCodigoEspecialidade());
                    values.put("codigoPessoa", especialista.getCodigoPessoa());

                    if (database.insert("Especialista", null, values) <= 0)
                        Log.e("DAOEspecialista", "insert: erro ao inserir.");
                } catch (Exception e) {
                    Util.treatException(e, "DAOEspecialista", "add", "Erro ao inserir");
                }
            }
        } finally {
            close();
        }
    }

    public void getEspecialistasByCodigoEspecialidade(ArrayList<Especialista> especialistas, String CD_ESPMD) {
        try {
            super.open(true);

            String query = "SELECT * FROM Especialista WHERE codigoEspecialidade = ?";
            // String.valueOf binds a null code as the text "null"; a numeric string such as "12"
            // still matches the INTEGER column because SQLite converts it for the comparison.
            // Matches are appended, so the caller's list is never cleared and stays unchanged when
            // nothing matches.
            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(CD_ESPMD)});

            try {
                if (cursor.moveToFirst()) {
                    do {
                        Especialista especialista = new Especialista();
                        especialista.setCodigoPessoa(cursor.getInt(0));
                        especialista.setCodigoEspecialidade(cursor.getInt(1));
                        especialista.setNome(cursor.getString(2));
                        especialistas.add(especialista);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        } finally {
            super.close();
        }
    }

    public void getEspecialistaById(ArrayList<Especialista> especialistas, String Cd_pssoa_prof_saude) {
        try {
            super.open(true);

            String query = "SELECT * FROM Especialista WHERE codigoPessoa = ?";
            // Same binding and appending rules as the specialty lookup, applied to codigoPessoa.
            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(Cd_pssoa_prof_saude)});

            try {
                if (cursor.moveToFirst()) {
                    do {
                        Especialista especialista = new Especialista();
                        especialista.setCodigoPessoa(cursor.getInt(0));
                        especialista.setCodigoEspecialidade(cursor.getInt(1));
                        especialista.setNome(cursor.getString(2));

                        especialistas.add(especialista);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        } finally {
            super.close();
        }
    }

    public void clear() {
        try {
            open(true);
            // A null where clause removes every row.
            database.delete(Especialista.class.getSimpleName(), null, null);
        } finally {
            close();
        }
    }


}
