// Ficha de procedimentos (FP).
include "common.thrift"

namespace java br.gov.bradebex.esus.cds.transport.generated.thrift.procedimento

struct FichaProcedimentoChildThrift {
	1: optional string cnsCidadao;
	2: optional string cpfCidadao;
	3: optional i64 turno;
	4: optional bool stEscutaInicial;
	5: optional list<string> procedimentos;
	6: optional double pesoAcompanhamentoNutricional;
	7: optional double alturaAcompanhamentoNutricional;
	8: optional i32 pressaoSistolica;
	9: optional i32 pressaoDiastolica;
	10: optional i64 dataFinalAtendimento;
	11: optional common.IvcfThrift ivcf;
}

// The consolidated procedures are counts of the whole ficha, with no citizen.
struct FichaProcedimentoMasterThrift {
	1: optional list<FichaProcedimentoChildThrift> atendProcedimentos;
	2: optional common.UnicaLotacaoHeaderThrift headerTransport;
	3: optional string uuidFicha;
	4: optional i32 tpCdsOrigem;
	5: optional i32 totalPressaoArterial;
	6: optional i32 totalTemperatura;
	7: optional i32 totalCurativoSimples;
	8: optional i32 totalMaterialExameLaboratorial;
	9: optional i32 totalGlicemiaCapilar;
	10: optional i32 totalMedicaoAltura;
	11: optional i32 totalMedicaoPeso;
}
