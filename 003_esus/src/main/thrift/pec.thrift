// Atendimento registered in the PEC: the citizen read by the selective reprocessing and the parts
// of the attendance, each laid out as the ficha of its own type.
include "atendimentoindividual.thrift"
include "procedimento.thrift"
include "atendimentoodontologico.thrift"
include "atendimentodomiciliar.thrift"
include "avaliacaoelegibilidade.thrift"
include "complementarzikamicrocefalia.thrift"
include "vacinacao.thrift"
include "consumoalimentar.thrift"
include "cuidadocompartilhado.thrift"

namespace java br.gov.bradebex.esus.cds.transport.generated.thrift.pec

struct EsusPecAtendimentoThrift {
	1: optional string cnsCidadao;
	2: optional string cpfCidadao;
	3: optional atendimentoindividual.FichaAtendimentoIndividualMasterThrift atendimentoIndividual;
	4: optional procedimento.FichaProcedimentoMasterThrift procedimento;
	5: optional atendimentoodontologico.FichaAtendimentoOdontologicoMasterThrift atendimentoOdontologico;
	6: optional atendimentodomiciliar.FichaAtendimentoDomiciliarMasterThrift atendimentoDomiciliar;
	7: optional avaliacaoelegibilidade.FichaAvaliacaoElegibilidadeThrift avaliacaoElegibilidade;
	8: optional complementarzikamicrocefalia.FichaComplementarZikaMicrocefaliaThrift complementarZikaMicrocefalia;
	9: optional vacinacao.FichaVacinacaoMasterThrift vacinacao;
	10: optional consumoalimentar.FichaConsumoAlimentarThrift consumoAlimentar;
	11: optional cuidadocompartilhado.CuidadoCompartilhadoThrift cuidadoCompartilhado;
}
