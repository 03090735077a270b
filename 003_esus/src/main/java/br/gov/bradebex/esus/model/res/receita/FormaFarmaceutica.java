/*
 * JPA entity for tb_forma_farmaceutica with an assigned id (no generator is declared), a display
 * name and a separate nomeFiltro column.
 */
package br.gov.bradebex.esus.model.res.receita;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tb_forma_farmaceutica")
@Getter
@Setter
public class FormaFarmaceutica {

	@Id
	@Column(name = "co_forma_farmaceutica")
	private Long id;

	@Column(name = "no_forma_farmaceutica")
	private String nome;

	@Column(name = "no_forma_farmaceutica_filtro")
	private String nomeFiltro;
}
