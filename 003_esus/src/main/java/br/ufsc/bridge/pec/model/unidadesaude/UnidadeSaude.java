/*
 * JPA entity reading tb_unidade_saude: a health unit's id and CNES code, with the id set outside
 * this class.
 */
package br.ufsc.bridge.pec.model.unidadesaude;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tb_unidade_saude")
@Getter
@Setter
public class UnidadeSaude {

	@Id
	@Column(name = "co_seq_unidade_saude")
	private Long id;

	@Column(name = "nu_cnes")
	private String cnes;
}
