package br.gov.bradebex.esus.model.cds.cadastroindividual;

import br.gov.bradebex.esus.model.cds.CdsFicha;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * Uma ficha de cadastro individual do grupo de fichas de um cidadão (uuidGrupo: o uuid da ficha
 * que originou o grupo).
 */
@Entity
@Table(name = "tb_cds_cad_individual")
@Getter
@Setter
public class CdsCadastroIndividual extends CdsFicha {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_tb_cds_cad_individual")
	@SequenceGenerator(name = "seq_tb_cds_cad_individual", sequenceName = "seq_tb_cds_cad_individual", allocationSize = 1)
	@Column(name = "co_seq_cds_cad_individual")
	private Long id;

	/**
	 * Rows that share this uuid form one group, and stVersaoAtual marks which is current.
	 */
	@Column(name = "co_unico_grupo")
	private String uuidGrupo;
}
